/*
 * Drives a left-hand list of college categories in which one row is highlighted. The select field
 * holds the highlighted position, set by the caller through setSelect. getView colors each row's
 * marker by its position and colors its label by whether it matches select. Rows are added through
 * addItems and removed through clearItems, and total is only stored for callers.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.CollegesNewMsb;
import com.drabero.framework.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseLeftAdapter extends BaseAdapter {
	/**
	 * Defaults to 0, so the first row is highlighted until setSelect is called.
	 */
	private int select =0;
    private final AQuery aq;
    private final ImageOptions teacherIconOptions;
    private final List<CollegesNewMsb>dataList;
    private int total;
  

    public CourseLeftAdapter(Activity act) {
        aq = new AQuery(act);
        dataList = new ArrayList<CollegesNewMsb>();
        teacherIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
    }

    public int getSelect() {
		return select;
	}

	/**
	 * Only stores the position. The caller must call notifyDataSetChanged so that the highlight
	 * actually moves.
	 */
	public void setSelect(int select) {
		this.select = select;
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
    public CollegesNewMsb getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItems(List<CollegesNewMsb> list) {
        dataList.addAll(list);
    }
    
    public void clearItems() {
        dataList.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        v = aq.inflate(v, R.layout.courseleft_item, parent);
        aq.recycle(v);
        CollegesNewMsb data = dataList.get(position);
        // The marker color has three tiers: position 0 gets the first color, positions 1 and 2 the
        // second, and 3 onward the third. For example, position 2 passes 2 < 3 and takes the
        // second color, while position 3 falls to the else branch.
        if(position ==0){
        	aq.id(R.id.yanse).getImageView().setBackgroundColor(Color.parseColor("#F70195"));
        }else if(position<3){
        	aq.id(R.id.yanse).getImageView().setBackgroundColor(Color.parseColor("#1882FC"));
        }else{
        	aq.id(R.id.yanse).getImageView().setBackgroundColor(Color.parseColor("#3AAC81"));
        }
        if (data != null) {
        	aq.id(R.id.name).text(data.title);
        }
        // Both branches set a color so that a recycled row never keeps the highlight of the row it
        // showed before.
        if(select ==position){
        	aq.id(R.id.name).getTextView().setTextColor(Color.parseColor("#EC4EB2"));
        }else{
        	aq.id(R.id.name).getTextView().setTextColor(Color.parseColor("#B6B6B6"));
        }
      
        return v;
    }
    
    
}
