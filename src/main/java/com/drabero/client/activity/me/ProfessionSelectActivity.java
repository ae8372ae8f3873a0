/*
 * Lists professions from the config endpoint so the user can pick several and submit them to the
 * calling screen. initData requests the config, and only its profession items are shown. They go
 * through showData into the tags list that ProfessionSelectAdapter also holds. Submit joins the
 * adapter's selected tags into comma-separated id and name strings and returns them with result
 * code 6. A null response shows NetNotView, whose retry calls initData again.
 */
package com.drabero.client.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.ProfessionSelectAdapter;
import com.drabero.client.bean.serverRetObj.AsynConfigResult;
import com.drabero.client.bean.serverRetObj.Tag;
import com.drabero.client.protocol.MeiShuBabyApi;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;

public class ProfessionSelectActivity extends BaseActivity implements NetNotView.GetDataListener{
	private boolean isDelMode =false;
	private ProfessionSelectAdapter adapter;
	private String timestamp="";
	private ListView listView;
	private boolean isLastPage;
	private final int lastVisibleIndex =0;
	private LoadingDialog loadingDialog;
	private BaseProtocol<AsynConfigResult> request;
	private View footViewTab3;
	private AQuery aq;
	private NetNotView netNotView;
	private String tagname;
	/**
	 * Shared with the adapter; showData appends to it and then notifies the adapter.
	 */
	private final ArrayList<Tag> tags = new ArrayList<Tag>();
	private final int PAGE_NUM = 15;
	private int totalpage=0,totalcount=0,pageno=0;
	 Toast mToast=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_listlayout);
		aq = new AQuery(this);
		adapter = new ProfessionSelectAdapter(this, tags);
		initDisplay();
		// useCache is false here and in onGetData, so each load goes to the network.
		initData(false);
	
	}
	@Override
	public void onGetData() {
		initData(false);
	}
	/**
	 * Reuses one Toast, so rapid calls replace its text and duration instead of queueing several
	 * toasts.
	 */
	public void showToast(Context context,String text,int duration){
	 	    if(mToast==null){
	 	      mToast=Toast.makeText(context, text, duration);
	 	    }else{
	 	      mToast.setText(text);
	 	      mToast.setDuration(duration);
	 	    }
	 	   mToast.show();
	 	   }
	/**
	 * init the components
	 */
	private void initDisplay() {
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		// Submit on the right runs problemListener; cancelListener finishes without a result.
		initHander(true, "", 0, cancelListener, "擅长专业", 0, null, "提交", R.color.msb_ping, problemListener);
		centerTitleView.setClickable(true);
		aq.id(R.id.pull_to_refresh_text).textColor(Color.parseColor("#758892"));
		 	   loadingDialog=(LoadingDialog) aq.id(R.id.loadingDialog).getView();
		
		listView = (ListView) aq.id(R.id.image_listview).getView();
		listView.setAdapter(adapter);
	}
	/**取消*/
	   public View.OnClickListener cancelListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProfessionSelectActivity.this.finish();
				
			}
		};
		/**提交*/
		   public View.OnClickListener problemListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	// Joins the selected tags with commas and no trailing comma. For example, ids
			    	// 3 and 7 named A and B give "3,7" and "A,B". An empty selection returns two
			    	// empty strings.
			    	StringBuffer sb_id= new StringBuffer();
			    	StringBuffer sb_name= new StringBuffer();
			    	ArrayList<Tag> datas =adapter.getTags();
			    	for(int i=0;i<datas.size();i++)
			    	{
			    		if(i==datas.size()-1)
			    		{
			    			sb_id.append(datas.get(i).id);
			    			sb_name.append(datas.get(i).name);
			    		}else
			    		{
			    			sb_id.append(datas.get(i).id+",");
			    			sb_name.append(datas.get(i).name+",");
			    		}
			    	}
			    	Intent intent =new Intent();
			    	intent.putExtra("id", sb_id.toString());
			    	intent.putExtra("name", sb_name.toString());
			    	// The caller receives the joined strings under result code 6 with the extras
			    	// "id" and "name".
			    	setResult(6, intent);
			    	finish();
				}
			};
	private void initData(boolean useCache) {
		// Reset to empty, so the check in the callback depends only on whether any items came
		// back.
		timestamp="";
		loadingDialog.show();
		request = MeiShuBabyApi.getAsynCconf("teacherclass,profession,school","");
		request.callback(new AjaxCallback<AsynConfigResult>() {
			@Override
			public void callback(String url, AsynConfigResult object, AjaxStatus status) {
				loadingDialog.cancel();
				if (ProfessionSelectActivity.this != null&&object != null) {
					// A missing profession section, missing items or an empty list all show the
					// no-data view instead of the list.
					if (object!=null&& object.profession!=null&&object.profession.items!=null) {
							if (!TextUtils.isEmpty(timestamp) || object.profession.items.size() != 0) {
								showData(object);
							} else {
								aq.id(R.id.nodata).visibility(View.VISIBLE);
							}
					} else {
							aq.id(R.id.nodata).visibility(View.VISIBLE);
					}
				} else {
					// A null result shows the retry view, with a toast that tells a lost network
					// apart from bad data.
					if (!SystemInfoUtil.isNetworkAvailable()) {
						netNotView.show();
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					} else {
						netNotView.show();
						CommonUtil.toast(Toast.LENGTH_SHORT, "数据问题,请重试!");
					}
				}
			}
		});
		// 有缓存 并且还没过期
		if (useCache && !request.isCacheExpired(GlobalConstants.DefaultCacheRefreshTime)) {
				// On this path the request is not executed; only the loading dialog is closed.
				loadingDialog.cancel();
		} else {
			request.execute(aq, -1);
		}
	}
	private void showData(AsynConfigResult result) {
		aq.id(R.id.nodata).visibility(View.GONE);
		// Appends rather than replaces, so each successful load adds its items after those already
		// listed.
		tags.addAll(result.profession.items);
		adapter.notifyDataSetChanged();
	}
}
