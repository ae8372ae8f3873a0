/*
 * Lists tag entries, showing each entry's title. When the host is TeacherProblemTagSelectActivity,
 * it also shows a selected or default icon depending on whether the entry's _id is in that
 * activity's tag set.
 */
package com.drabero.client.activity.teacher;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.bean.serverRetObj.TagClassMsb;

import java.util.ArrayList;
import java.util.List;

public class TeacherProblemTagAdapter extends BaseAdapter {
	private final List<TagClassMsb> dataList;
	private final AQuery aq;
	TeacherProblemTagSelectActivity act1;
	/**
	 * -1 means no selection; getView does not read this value.
	 */
	private int selectPosition = -1;
	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public TeacherProblemTagAdapter(Activity act) {
		aq = new AQuery(act);
		// act1 stays null for any other host, and getView then leaves the tag icon unset.
		if(act instanceof TeacherProblemTagSelectActivity){
			act1 = (TeacherProblemTagSelectActivity) act;
		}
		dataList = new ArrayList<TagClassMsb>();
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// dataList is never null, so an out-of-range position throws from the list rather than
		// returning null.
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends without clearing; callers replacing content call clearItems first and then notify
	 * the adapter.
	 */
	public void addItems(List<TagClassMsb> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = aq.inflate(convertView, R.layout.teacher_problem_list_item,
				parent);
		aq.recycle(view);
		TagClassMsb data = dataList.get(position);
		if(act1!=null){
			// The check uses the activity's current set on every draw, so calling
			// notifyDataSetChanged after the set changes updates the icons.
			if(act1.getTags().contains(data._id)){
				aq.id(R.id.tag_image).image(R.drawable.problem_tag_select);
			}else{
				aq.id(R.id.tag_image).image(R.drawable.problem_tag_default);
			}
		}
		aq.id(R.id.tag_name_tv).text(data.title);
		return view;
	}

}
