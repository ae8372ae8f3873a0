/*
 * Binds dated entries into date_item rows, each showing a title, an optional event suffix, a time
 * range and an icon. Callers add rows through addItems and clear them through clearItems. total is
 * only stored for callers. weixinDialogInit lazily creates a loading dialog tied to the activity
 * passed in.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.DateNewMsb;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class DateAdapter extends BaseAdapter {
    private final AQuery aq;
    private final ImageOptions teacherIconOptions;
    private final List<DateNewMsb>dataList;
    private int total;
    private final Activity act; 
    private WeiXinLoadingDialog  weixinDialog;
    /**
     * The activity is kept in act, and the list starts empty.
     */
    public DateAdapter(Activity act) {
this.act =act;
        aq = new AQuery(act);
        dataList = new ArrayList<DateNewMsb>();
        teacherIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
    }

    /**
     * The message is applied only when the dialog is first created. Later calls show the dialog
     * with that first message, whatever msg they pass.
     */
    public void weixinDialogInit(String msg, Activity act) {
        if (weixinDialog == null) {  
            weixinDialog = new WeiXinLoadingDialog(act);
            weixinDialog.setShowMsg(msg);
            weixinDialog.setCanceledOnTouchOutside(false);   
            weixinDialog.setCancelable(true);
        }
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
    public DateNewMsb getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not notify the view. Call notifyDataSetChanged after adding.
     */
    public void addItems(List<DateNewMsb> list) {
        dataList.addAll(list);
    }
    
    public void clearItems() {
        dataList.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates date_item or reuses convertView, and recycle makes the lookups below target
        // this row.
        v = aq.inflate(v, R.layout.date_item, parent);
        aq.recycle(v);
        DateNewMsb data = dataList.get(position);
        
        if (data != null) {
        	aq.id(R.id.name).text(data.title);
        	// A null event shows empty text. Otherwise it is prefixed with a hyphen, so an event
        	// "Opening" displays as "-Opening".
        	aq.id(R.id.tv_event).text(data.event==null?"":"-"+data.event);
        	// Start and end are joined with a hyphen, so "9:00" and "10:00" display as
        	// "9:00-10:00".
        	aq.id(R.id.level_).text(data.starttime+"-"+data.endtime);
        	
        	// Empty icons get the default drawable directly. Otherwise the image is loaded by URL
        	// with that drawable as placeholder.
        	if(TextUtils.isEmpty(data.icon)){
        		aq.id(R.id.user_icon).image(R.drawable.default_student_icon);
        	}else{
        		  ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon), aq.id(R.id.user_icon)
                          .getImageView(), R.drawable.default_student_icon);
        	}
        }
      
        return v;
    }
  
    
}
