/*
 * Adapter that draws each tag's name as a centred black 16sp TextView, full width and 50dp tall.
 * The list is held as given, so a caller that changes it must call notifyDataSetChanged itself.
 */
package com.drabero.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabero.client.bean.serverRetObj.Tag;
import com.drabero.client.utils.Commons;

import java.util.List;

/**
 * Rows of the filter popup on the favourites screens: one 50dp row per tag name (the screens size
 * the popup as 50dp a row).
 */
public class PopWindowAdapter extends BaseAdapter {

	private Context context;
	private List<Tag> tags;

	public PopWindowAdapter(Context context, List<Tag> tags) {
		this.context = context;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.BLACK);
			view.setTextSize(16);
			// Rows of a list need AbsListView.LayoutParams. The fixed height lets the owner size
			// the popup from the row count; for example, 4 tags give 200dp.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Commons.dip2px(context, 50)));
		}
		view.setText(tags.get(position).name);
		return view;
	}
}
