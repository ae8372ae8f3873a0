/*
 * Keeps ProductDetailAnswer items in a list it owns, appended by addItems and emptied by
 * clearItems. getView inflates problem_list_item without filling it from those items.
 * selectPosition is only stored and returned. Neither mutator calls notifyDataSetChanged, so the
 * caller must refresh the list after changing it.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.bean.serverRetObj.ProductDetailAnswer;

import java.util.ArrayList;
import java.util.List;

public class PaitDetailAdapter extends BaseAdapter {

	private AQuery aq;
	private List<ProductDetailAnswer> dataList;
	/**
	 * -1 marks no selected row, since positions start at 0.
	 */
	private int selectPosition = -1;

	public PaitDetailAdapter(Activity act) {
		this.aq = new AQuery(act);
		dataList = new ArrayList<ProductDetailAnswer>();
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

	public void addItems(List<ProductDetailAnswer> list) {
		// Appends after the existing items, so a fresh load needs clearItems first.
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = aq.inflate(convertView, R.layout.problem_list_item, parent);
		aq.recycle(v);
		return v;
	}

}
