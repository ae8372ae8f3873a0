/*
 * Binds course description entries (title, description, icon) into coursedesc_item rows for a list
 * view. Callers fill it with addItems, empty it with clearItems, and keep a separate total through
 * setTotal and getTotal. Icons are loaded by URL through the shared image loader, with the default
 * student drawable as a fallback.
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
import com.drabero.client.bean.serverRetObj.CourseNewMsbDesc;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class CourseDescAdapter extends BaseAdapter {
    private final AQuery aq;
    private final ImageOptions teacherIconOptions;
    private final List<CourseNewMsbDesc> dataList;
    private int total;
  

    /**
     * dataList is final and created here, so the null checks in getCount and getItem never take
     * their null branch.
     */
    public CourseDescAdapter(Activity act) {
        aq = new AQuery(act);
        dataList = new ArrayList<CourseNewMsbDesc>();
        teacherIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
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
    public CourseNewMsbDesc getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not notify the view. The caller must call notifyDataSetChanged after adding rows.
     */
    public void addItems(List<CourseNewMsbDesc> list) {
        dataList.addAll(list);
    }
    
    public void clearItems() {
        dataList.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates coursedesc_item only when convertView is null, and reuses it otherwise. recycle
        // makes the aq.id calls below act on this row.
        v = aq.inflate(v, R.layout.coursedesc_item, parent);
        aq.recycle(v);
        CourseNewMsbDesc data = dataList.get(position);
        // A null entry leaves every view of a recycled row as it was, including text and image
        // from an earlier item.
        if (data != null) {
            aq.id(R.id.title_).text(data.title);
            aq.id(R.id.desc_).text(data.desc);
            // An empty icon shows the default drawable without a load. Otherwise the URL built
            // from data.icon is loaded with the same drawable as placeholder.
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
