/*
 * Lists ProblemTag names, each with an icon showing whether its position is the selected one. The
 * caller sets selectPosition and then refreshes the list, because the setter does not notify.
 * Items are appended and cleared through addItems and clearItems, which also leave refreshing to
 * the caller.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.bean.serverRetObj.ProblemTag;

import java.util.ArrayList;
import java.util.List;

public class ProblemTagAdapter extends BaseAdapter {

	private AQuery aq;
	private List<ProblemTag> dataList;
	/**
	 * -1 leaves every row with the default icon.
	 */
	private int selectPosition = -1;

	public ProblemTagAdapter(Activity act) {
		this.aq = new AQuery(act);
		dataList = new ArrayList<ProblemTag>();
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(List<ProblemTag> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = aq.inflate(convertView, R.layout.problem_list_item, parent);
		aq.recycle(v);
		ProblemTag data = dataList.get(position);
		// A null entry leaves the recycled row's text and icon from its previous position.
		if (data != null) {
			aq.id(R.id.tag_name_tv).text(data.name);
			// Both branches set the icon, so a recycled row never keeps the selected icon of the
			// position it showed before.
			if (position == selectPosition) {
				aq.id(R.id.tag_image).image(R.drawable.problem_tag_select);
			} else {
				aq.id(R.id.tag_image).image(R.drawable.problem_tag_default);
			}
		}
		aq.id(R.id.tag_image).getImageView();
		return v;
	}

}
