/*
 * Adapter that shows each item's title as a black 16sp TextView with 15dp padding; notifyData
 * swaps in another list and redraws. The list is held as given, so changes the caller makes show
 * at the next redraw. list must be non-null, since getCount reads its size.
 */
package com.drabero.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabero.client.bean.serverRetObj.CollegeItem_Main;
import com.drabero.client.utils.Commons;

import java.util.List;

/**
 * Titles of a college's article list, one row each.
 */
public class CollegeItemAdapter extends BaseAdapter {

	private List<CollegeItem_Main> list;
	private Context context;

	public CollegeItemAdapter(List<CollegeItem_Main> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Shows list in place of the current rows.
	 */
	public void notifyData(List<CollegeItem_Main> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		// Style is set only when a view is created; a recycled view keeps it and only gets the new
		// title.
		if (view == null) {
			view = new TextView(context);
			view.setTextColor(Color.BLACK);
			view.setTextSize(16);
			int padding = Commons.dip2px(context, 15);
			view.setPadding(padding, padding, padding, padding);
		}
		view.setText(list.get(position).getTitle());
		return view;
	}
}
