/*
 * Adapter for an expandable list of tag classes: groupList holds the groups, and itemList holds
 * each group's children at the same index. The owner fills both lists through the getters and then
 * calls notifyDataSetChanged. Each row is a plain TextView. Groups are indented 40dp in black,
 * children 60dp in dark grey, with 12dp padding on the other sides.
 */
package com.drabero.client.activity.teacher;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drabero.client.bean.serverRetObj.TagClassMsb;
import com.drabero.client.utils.Commons;

import java.util.ArrayList;
import java.util.List;

/**
 * Right pane of the tag-class picker: the groups of a class, each with its sub-classes. The
 * screen fills getGroupList() and getItemList() index by index.
 */
public class IdeasExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<TagClassMsb> groupList = new ArrayList<TagClassMsb>();
	/**
	 * Needs one inner list per group; getChildrenCount and getChild index it by group position and
	 * throw if a group has no matching entry.
	 */
	private List<List<TagClassMsb>> itemList = new ArrayList<List<TagClassMsb>>();

	public IdeasExpandableListAdapter(Context context) {
		this.context = context;
	}

	public List<TagClassMsb> getGroupList() {
		return groupList;
	}

	public List<List<TagClassMsb>> getItemList() {
		return itemList;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return itemList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return itemList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they change whenever the lists change; hasStableIds reports
		// false to match.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(convertView, groupList.get(groupPosition).title, 40, Color.BLACK);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return row(convertView, itemList.get(groupPosition).get(childPosition).title, 60, Color.DKGRAY);
	}

	private View row(View convertView, String text, int indentDp, int color) {
		// Recycled views are always TextViews made here, so the cast holds. Text size is set once
		// on creation, but padding, colour and text are reset on every call because a recycled
		// view may carry another row's values.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			view.setTextSize(16);
		}
		int padding = Commons.dip2px(context, 12);
		view.setPadding(Commons.dip2px(context, indentDp), padding, padding, padding);
		view.setTextColor(color);
		view.setText(text);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
