/*
 * Backs a list of teacher rows: callers append TeacherMsb entries with addItems or empty the list
 * with clearItems, and getView binds each entry into a recycled art_teacher_item layout through
 * one shared AQuery. The type field, set in the constructor or later with setType, picks which
 * counters a row shows. One row layout shows answer and fan counts, the other shows fan count plus
 * a formatted distance. A badge is chosen from the gov and check flags, and the avatar is loaded
 * by URL when an icon key is present.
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
import com.drabero.client.bean.serverRetObj.TeacherMsb;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class ArtTeacherAdapter extends BaseAdapter {

	private final AQuery aq;
	private final List<TeacherMsb> dataList;
	private int total;
	private final ImageOptions teacherIconOptions;
	/**
	 * 1 selects the answer-and-fans row and 2 the fans-and-distance row; any other value leaves
	 * those four views as the recycled row last had them.
	 */
	private int type;

	public void setType(int type) {
		this.type = type;
	}

	public ArtTeacherAdapter(Activity act,int type) {
		this.type=type;
		aq = new AQuery(act);
		dataList = new ArrayList<TeacherMsb>();

		teacherIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
		teacherIconOptions.animation = R.anim.activity_in_default;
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
	public TeacherMsb getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends without notifying the view, so the caller must call notifyDataSetChanged afterwards;
	 * clearItems, by contrast, notifies by itself.
	 */
	public void addItems(List<TeacherMsb> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = aq.inflate(convertView, R.layout.art_teacher_item, parent);
		// Re-points the shared AQuery at this row so the id() lookups below find views inside it
		// rather than in the Activity.
		aq.recycle(convertView);
		final TeacherMsb data = dataList.get(position);

		// Resets the avatar first so a recycled row does not keep showing the previous teacher's
		// picture while the new one loads.
		aq.id(R.id.user_icon).image(R.drawable.default_student_icon);
		if (data != null) {
			aq.id(R.id.name).text(data.nickname == null ? "" : data.nickname);
			if (type == 1) {
				aq.id(R.id.tv_answer_count).text("回答 " + data.answercount).visibility(View.VISIBLE);
				aq.id(R.id.tv_fans_count).text(" 粉丝 "+data.fanscount);
				aq.id(R.id.iv_item_distance).visibility(View.GONE);
				aq.id(R.id.tv_item_distance).visibility(View.GONE);
			}else if (type == 2) {
				aq.id(R.id.tv_answer_count).visibility(View.GONE);
				aq.id(R.id.tv_fans_count).text("粉丝 "+data.fanscount);
				aq.id(R.id.iv_item_distance).visibility(View.VISIBLE);
				aq.id(R.id.tv_item_distance).text(Commons.formatDistance(data.distance)).visibility(View.VISIBLE);
			}
			
			// Badge precedence: gov beats check; a checked entry whose own type is 2 gets the v
			// badge, any other checked type gets the student badge, and neither flag hides the
			// badge.
			if (data.isgov) {
				aq.id(R.id.iv_v).image(R.drawable.icon_gov).visibility(View.VISIBLE);
			}else if (data.ischeck) {
				if (data.type == 2) {
					aq.id(R.id.iv_v).image(R.drawable.v).visibility(View.VISIBLE);
				}else {
					aq.id(R.id.iv_v).image(R.drawable.icon_v_student).visibility(View.VISIBLE);
				}
			}else {
				aq.id(R.id.iv_v).visibility(View.GONE);
			}

			if (TextUtils.isEmpty(data.icon)) {
				aq.id(R.id.user_icon).image(R.drawable.default_student_icon);
			} else {
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon), aq.id(R.id.user_icon).getImageView(), R.drawable.default_student_icon);
			}
		}
		return convertView;
	}

}
