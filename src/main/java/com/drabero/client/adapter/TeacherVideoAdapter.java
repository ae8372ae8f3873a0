/*
 * Lists a teacher's video items as rows with title and thumbnail; tapping a row opens
 * TeacherMediaPlayActivity for that item. Callers fill the list through addItems, then notify, and
 * clearItems; getView binds each possibly recycled row through the shared AQuery.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.activity.teacher.TeacherMediaPlayActivity;
import com.drabero.client.bean.serverRetObj.WorkPicResult;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class TeacherVideoAdapter extends BaseAdapter {
	private final AQuery aq;
	private final ImageOptions teacherIconOptions;
	private final List<WorkPicResult> dataList;
	private int total;

	public TeacherVideoAdapter(Activity act) {
		this.aq = new AQuery(act);
		dataList = new ArrayList<WorkPicResult>();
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
	public WorkPicResult getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not notify, so callers must call notifyDataSetChanged after adding.
	 */
	public void addItems(List<WorkPicResult> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = aq.inflate(convertView, R.layout.course_item, parent);
		aq.recycle(convertView);
		final WorkPicResult data = dataList.get(position);
		if (data != null) {
			aq.id(R.id.name).text(data.title);
		}
		// The thumbnail comes from the item's small image URL through the shared loader, with the
		// default icon shown while loading or when there is none.
		if (TextUtils.isEmpty(data.small)) {
			aq.id(R.id.icon).image(R.drawable.default_student_icon);
		} else {
			ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.small), aq.id(R.id.icon).getImageView(),
					R.drawable.default_student_icon);
		}
		// The listener is set again on every bind so a recycled row plays the video it now shows.
		aq.id(R.id.rl_item).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(aq.getContext(), TeacherMediaPlayActivity.class);
				// The player receives only the item id, under the key "id".
				i.putExtra("id", data._id);
				aq.getContext().startActivity(i);
			}
		});
		return convertView;
	}
}
