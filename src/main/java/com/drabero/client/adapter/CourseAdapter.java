/*
 * Backs a list view with course entries, each bound into a course_item row that shows a title and
 * an icon. Callers add pages of data through addItems and empty the list through clearItems.
 * getView reads rows straight from dataList. The total field only stores a count that callers set
 * and read. Icons are fetched by URL through the shared image loader, with the default student
 * drawable shown while loading or when no icon exists.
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
import com.drabero.client.bean.serverRetObj.CourseNewMsb;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {
    
    private final AQuery aq;
    private final ImageOptions teacherIconOptions;
    private List<CourseNewMsb> dataList;
    private int total;

    /**
     * The list starts empty, so getCount returns 0 until addItems is called.
     */
    public CourseAdapter(Activity act) {
        aq = new AQuery(act);
        dataList = new ArrayList<CourseNewMsb>();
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
    public CourseNewMsb getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends to the existing rows but does not call notifyDataSetChanged, so the caller must
     * notify before the new rows appear.
     */
    public void addItems(List<CourseNewMsb> list) {
        dataList.addAll(list);
    }
    
    /**
     * Unlike addItems, this notifies at once, so the list redraws empty right away.
     */
    public void clearItems() {
        dataList.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // AQuery reuses convertView when one is passed and otherwise inflates course_item. recycle
        // then points the following aq.id lookups at this row's views.
        v = aq.inflate(v, R.layout.course_item, parent);
        aq.recycle(v);
        CourseNewMsb data = dataList.get(position);
        if (data != null) {
            aq.id(R.id.name).text(data.title);
        }
        // A null entry or an empty icon sets the default drawable directly instead of starting a
        // network load. Setting it here also clears any image left in a recycled row.
        if(data == null || TextUtils.isEmpty(data.icon)){
        	aq.id(R.id.icon).image(R.drawable.default_student_icon);
        }else{
        	  ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon), aq.id(R.id.icon)
                      .getImageView(), R.drawable.default_student_icon);
        }
      
        return v;
    }
    
    
}
