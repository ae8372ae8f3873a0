/*
 * Left-hand category list of TagClassMsb titles. Each row has a colored stripe chosen by position:
 * one color for row 0, a second for rows 1 and 2, and a third for the rest. The row at index
 * select shows its title in a highlight color, and all others use a dark gray. The list is filled
 * through addItems and emptied through clearItems.
 */
package com.drabero.client.activity.teacher;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.TagClassMsb;
import com.drabero.framework.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class TeacherLeftAdapter extends BaseAdapter {

	private final AQuery aq;
	private final List<TagClassMsb> dataList;
	private final ImageOptions teacherIconOptions;
	private int total;
	/**
	 * Starts at 0, so the first row is highlighted until setSelect is called. setSelect does not
	 * refresh the list; callers must notify for the new highlight to appear.
	 */
	private int select = 0;
 

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	public TeacherLeftAdapter(Activity act) {
		aq = new AQuery(act);
		dataList = new ArrayList<TagClassMsb>();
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
	public TagClassMsb getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(List<TagClassMsb> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		view = aq.inflate(convertView, R.layout.teacherleft_item, parent);
		aq.recycle(view);
		TagClassMsb data = dataList.get(position);
		// Stripe color depends only on position, not on the item, so the first three rows keep
		// their colors whatever categories they hold.
		if (position == 0) {
			aq.id(R.id.yanse).getView().setBackgroundColor(Color.rgb(245, 0, 146));
		} else if (position < 3) {
			aq.id(R.id.yanse).getView().setBackgroundColor(Color.rgb(28, 128, 254));
		} else {
			aq.id(R.id.yanse).getView().setBackgroundColor(Color.rgb(41, 179, 125));
		}
		if (data != null) {
 
			aq.id(R.id.name).text(data.title);
		}
		// Both colors are set on every bind, so a recycled row never keeps an old highlight.
		if(select==position){
			aq.id(R.id.name).getTextView().setTextColor(Color.parseColor("#f50090"));
		}else{
			aq.id(R.id.name).getTextView().setTextColor(Color.parseColor("#393939"));
		}
		return view;
	}
}
