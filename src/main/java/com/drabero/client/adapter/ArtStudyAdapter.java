/*
 * Backs a list of ArtsStudy rows held in its own list, which starts empty. Callers append pages
 * with addItems and reset with clearItems. For each row, getView binds the title, date and icon
 * into a reused AQuery view. total is only stored for callers.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.ArtsStudy;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArtStudyAdapter extends BaseAdapter {

	private Map<String, Boolean> followMap;

	private Activity act;
	private int total;

	private final AQuery aq;

	private List<ArtsStudy> dataList;
	private final ImageOptions teacherIconOptions;

	public ArtStudyAdapter(Activity act) {
		this.aq = new AQuery(act);
		this.act = act;
		dataList = new ArrayList<ArtsStudy>();
		teacherIconOptions = BitmapUtil.getLoadImageOptions(
				R.drawable.default_student_icon, true);
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public int getCount() {
		// Guards against a null list, although the constructor always creates one.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public ArtsStudy getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Unlike clearItems, this does not call notifyDataSetChanged, so the list on screen changes
	 * only once the adapter is notified.
	 */
	public void addItems(List<ArtsStudy> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = aq.inflate(convertView, R.layout.artstudy_item, parent);
		aq.recycle(view);

		ArtsStudy data = dataList.get(position);

		if (data != null) {

			// A null title or date is shown as an empty string, not the text "null".
			aq.id(R.id.tv_name).text(data.title == null ? "" : data.title);
			aq.id(R.id.tv_date).text(
					data.newstime == null ? "" : data.newstime);

		}

		// An empty icon uses the default student drawable; otherwise the converted URL is loaded
		// with that drawable as its placeholder.
		if (TextUtils.isEmpty(data.icon)) {
			aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);
		} else {
			ImageLoaderMsb.getInstance().loadImage(
					XxmdClientImageApi.getHxImageUrlForHW(data.icon),
					aq.id(R.id.iv_icon).getImageView(),
					R.drawable.default_student_icon);
		}

		return view;
	}
}
