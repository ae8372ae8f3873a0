/*
 * Shows a list of image strings as photo rows, using a list the adapter owns and fills through
 * addItems and clearItems. getView binds each string to the photo view. An empty string gets the
 * default icon. Any other string is mapped by XxmdClientImageApi.getHxImageUrlForHW and loaded by
 * the shared ImageLoaderMsb instance. total is kept for the caller and does not affect the row
 * count.
 */
package com.drabero.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are read from dataList, and getCount returns the size of dataList.
 */
public class PhotoWallAdapter extends ArrayAdapter {

	private int total;

	private BaseProtocol<BaseResult> baseRequest;

	private int selectPosition = -1;

	private final AQuery aq;
	private final List<String> dataList;

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	/**
	 * textViewResourceId only reaches ArrayAdapter; rows come from images_i inflated in getView.
	 */
	public PhotoWallAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		aq = new AQuery(context);
		dataList = new ArrayList<String>();
	}

	public void addItems(List<String> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View v = aq.inflate(convertView, R.layout.images_i, parent);
		// Retargets the shared aq at this row before any aq.id lookup.
		aq.recycle(v);
		String imageUrl = dataList.get(position);
		// TextUtils.isEmpty is true for both null and "", so either case shows
		// default_student_icon.
		if (TextUtils.isEmpty(imageUrl)) {
			aq.id(R.id.photo).image(R.drawable.default_student_icon);
		} else {
			// Each bind starts a load for the row's current view, so a recycled row is pointed at
			// the new URL.
			ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(imageUrl), aq.id(R.id.photo).getImageView());
		}
		return v;
	}
}
