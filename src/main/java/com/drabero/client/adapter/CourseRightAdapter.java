/*
 * Shows colleges with a title, a description, an icon and a subscribe toggle. When
 * GlobalConstants.userid is set, each row's button label comes from the locally cached
 * subscription set (GlobalConstants.hasSubscribe). A dOnClickListener on the button calls
 * DrabeRoApi.subscribe or unsubscribe. On a success status it updates the cached set, flips the
 * label and sets MainApplication's isRefreshMe. Without a user id, the button opens the login
 * activity instead. A single loading dialog is created lazily and shared by all requests from this
 * adapter.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.CollegesNewDescMsb;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.Util;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;
import com.norvelin.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseRightAdapter extends BaseAdapter {
    private final AQuery aq;
    private final ImageOptions teacherIconOptions;
    private final List<CollegesNewDescMsb>dataList;
    private int total;
    /**
     * Used to start the login activity, to log stats events and to own the loading dialog.
     */
    private final Activity act; 
    /**
     * Created on first use by weixinDialogInit and reused by every later subscribe or unsubscribe
     * request.
     */
    private WeiXinLoadingDialog  weixinDialog;
    public CourseRightAdapter(Activity act) {
this.act =act;
        aq = new AQuery(act);
        dataList = new ArrayList<CollegesNewDescMsb>();
        // Rows with no icon use the college drawable rather than the student one, and loads
        // through these options animate in.
        teacherIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.icon_college_defalut, true);
        teacherIconOptions.animation = R.anim.activity_in_default;
    }

    /**
     * Builds the dialog only once. Each later call only replaces the message and shows it again.
     * The dialog can be dismissed with Back but not by touching outside it.
     */
    public void weixinDialogInit(String msg, Activity act) {
        if (weixinDialog == null) {  
            weixinDialog = new WeiXinLoadingDialog(act);
            weixinDialog.setCanceledOnTouchOutside(false);   
            weixinDialog.setCancelable(true);
        }
        weixinDialog.setShowMsg(msg);
        weixinDialog.show();
    }
    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public CollegesNewDescMsb getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not notify, so the caller must call notifyDataSetChanged to show the appended rows.
     */
    public void addItems(List<CollegesNewDescMsb> list) {
        dataList.addAll(list);
    }
    
    public void clearItems() {
        dataList.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        v = aq.inflate(v, R.layout.courseright_item, parent);
        // Inflates courseright_item or reuses convertView, then points the aq.id lookups at this
        // row.
        aq.recycle(v);
        CollegesNewDescMsb data = dataList.get(position);
        if (data != null) {
        	aq.id(R.id.name).text(data.title);
        	aq.id(R.id.level_).text(data.desc);
        	
        	// Empty icons show the college default drawable. Otherwise the image is fetched by URL
        	// with that drawable as placeholder.
        	if(TextUtils.isEmpty(data.icon)){
        		aq.id(R.id.user_icon).image(R.drawable.icon_college_defalut);
        	}else{
        		System.out.println("getView------data.icon="+data.icon);
        		  ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon), aq.id(R.id.user_icon)
                          .getImageView(), R.drawable.icon_college_defalut);
        	}
        	// Treats a non-blank GlobalConstants.userid as logged in. Only then can the button
        	// toggle the subscription.
        	if(!StringUtils.isBlank(GlobalConstants.userid)){
        		aq.id(R.id.subscribe).visible();  
        		// The label comes from the local cache, not from the server. A new listener is
        		// attached on every bind because rows are recycled and must carry this row's id,
        		// icon and title.
        		if(GlobalConstants.hasSubscribe(data.id))
        		{
        			 final TextView t = aq.id(R.id.subscribe).getTextView();
        			t.setText("取消");
        			t.setOnClickListener(new dOnClickListener(t,data.id,false,data.icon,data.title));
               	    } else {
               	    	final TextView t = (TextView) aq.id(R.id.subscribe).getTextView();
               	    	t.setText("订阅");
               	    	t.setOnClickListener(new dOnClickListener(t,data.id,true,data.icon,data.title));
               	    }
        	}else{
        		// Logged-out rows always read as subscribe, and a click opens SUserLoginActivity
        		// with a slide-up transition.
        		aq.id(R.id.subscribe).getTextView().setText("订阅");
        		aq.id(R.id.subscribe).clicked(new OnClickListener() { 
                    @Override
                    public void onClick(View v) {
                        Intent intent =  new Intent(act, SUserLoginActivity.class);
                        act.startActivity(intent); 
                        act.overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
                    }
                });
        	} 
        }
      
        return v;
    }
    /**
     * Holds one row's button, college id, icon and title. dflag true means the next click
     * subscribes, and false means it unsubscribes. dflag flips only after a success status, so the
     * same listener keeps toggling the button.
     */
    class dOnClickListener implements OnClickListener {
        private TextView t;
        private String id;
        private String name =null;
        private String icon =null;
        private boolean dflag=false;
        public dOnClickListener(TextView t,String id,boolean flag,String icon,String name) {
        	this.icon = icon;
        	this.name = name;
           this.t = t;
           this.id = id;
           this.dflag =flag;
        }

        public TextView getT() {
            return t;
        }
        public void setT(TextView t) {
            this.t = t;
        }
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        @Override
        public void onClick(View v) {
            // Fails fast with a toast when offline, before any dialog is shown or any request is
            // sent.
            if (!SystemInfoUtil.isNetworkAvailable()) {
                CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                return;
            } 
            if(dflag){
            	StatUtil.onEvent(act, "university_subscribe");
            	// The loading dialog is shown before the request and cancelled at the start of its
            	// callback, whatever the outcome.
            	weixinDialogInit("正在订阅中。。。", act);
            	 // The request carries the college id, an empty second argument, the icon and the
            	 // title.
            	 final BaseProtocol<BaseResult> subscriberequest = DrabeRoApi.subscribe(id,"",icon,name);
                 subscriberequest.callback(new AjaxCallback<BaseResult>() {
                     @Override
                     public void callback(String url, BaseResult object, AjaxStatus status) {
                    	 Log.i("jindan09", (object != null ? String.valueOf(object.status) : "null")+"========"+status.getError()+"="+status.getMessage());
                    	 if(weixinDialog!=null){
                   			 weixinDialog.cancel();
                            }  
                         // A null result only closes the dialog. There is no toast, and the label
                         // and dflag stay unchanged.
                         if (object != null) {
                        	 // Status 0 counts as success. Any other status shows a failure toast
                        	 // and leaves dflag set, so the next click retries the subscribe.
                        	 if (object.status != 0) {
                                 Util.toast("订阅失败");
                             } else {
                        	 MainApplication.getInstance().isRefreshMe = true;
                        	 // The cache is updated so that later binds via hasSubscribe show the
                        	 // cancel label for this id.
                        	 GlobalConstants.addSubscribe(dOnClickListener.this.id);
                             dOnClickListener.this.t.setText("取消");
                             dOnClickListener.this.t.setTextColor(Color.GRAY);
                             Util.toast("订阅成功");
                             // Switches this listener to unsubscribe mode for the next click.
                             dflag =false;
                                 }
                         }
                     }
                 }); 
                 subscriberequest.execute(aq, -1);
            }else{
            	
            	weixinDialogInit("取消订阅中。。。", act);
               	 // Unsubscribe sends only the id. Its callback mirrors the subscribe flow, with
               	 // the dialog cancelled first and no action on a null result.
               	 BaseProtocol<BaseResult> subscriberequest = DrabeRoApi.unsubscribe(id);
                    subscriberequest.callback(new AjaxCallback<BaseResult>() {
                        @Override
                        public void callback(String url, BaseResult object, AjaxStatus status) {
                        	if(weixinDialog!=null){
                      			 weixinDialog.cancel();   
                               } 
                        	
                            if (object != null) {
                            	com.umeng.fb.util.Log.i("jindan0", object.status +"==========");
                                if (object.status != 0) {
                                    Util.toast("取消订阅失败");
                                } else {
                                	MainApplication.getInstance().isRefreshMe = true;
                                	// Removes the id from the cache, restores the subscribe label
                                	// and its color, and sets dflag so the next click subscribes
                                	// again.
                                	GlobalConstants.removeSubscribe(dOnClickListener.this.id);
                                     dOnClickListener.this.t.setText("订阅");
                                     dOnClickListener.this.t.setTextColor(Color.parseColor("#f95555"));
                                     dflag =true;
                                }
                            }
                        }
                    }); 
                    subscriberequest.execute(aq, -1);
            }
        }
    }
}
