package com.drabero.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabero.client.bean.ChannelItem;
import com.drabero.client.utils.Commons;

import java.util.List;

/**
 * Channel names for the sortable grid (DragGrid). The item being dragged is drawn highlighted.
 */
public class DragAdapter extends BaseAdapter {

	private Context context;
	private List<ChannelItem> channelList;
	private int dragPosition = -1;

	public DragAdapter(Context context, List<ChannelItem> channelList) {
		this.context = context;
		this.channelList = channelList;
	}

	/**
	 * The channels in their current order.
	 */
	public List<ChannelItem> getChannnelLst() {
		return channelList;
	}

	/**
	 * Takes the item at from out and puts it back at to; the items between shift by one.
	 */
	public void move(int from, int to) {
		ChannelItem item = channelList.remove(from);
		channelList.add(to, item);
		notifyDataSetChanged();
	}

	/**
	 * -1 when nothing is being dragged.
	 */
	public void setDragPosition(int position) {
		dragPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelList.get(position);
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
			view.setTextSize(16);
			int padding = Commons.dip2px(context, 10);
			view.setPadding(0, padding, 0, padding);
		}
		view.setText(channelList.get(position).getName());
		view.setTextColor(position == dragPosition ? Color.WHITE : Color.BLACK);
		view.setBackgroundColor(position == dragPosition ? Color.parseColor("#45c01a") : Color.parseColor("#ededed"));
		return view;
	}
}
