/*
 * Fills consultation list rows from Consult records, showing name, last modified time, a badge,
 * the last message with expression spans, and an avatar. The caller feeds data through addItems
 * and clearItems; getView reads dataList by position and draws each row through one AQuery bound
 * to the current row.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.Consult;
import com.drabero.client.emoji.ExpressionUtil;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class ConsultAdapter extends BaseAdapter {

	/**
	 * Stored for callers only; getCount uses the list size, not this value.
	 */
	private int total;
	private List<Consult> dataList;// 数据

	private final AQuery aq;
	private final ImageOptions teacherIconOptions;
	private Activity act;
	private BaseProtocol<BaseResult> baseRequest;

	public ConsultAdapter(Activity act) {
		this.aq = new AQuery(act);
		this.act = act;
		dataList = new ArrayList<Consult>();
		teacherIconOptions = BitmapUtil.getLoadImageOptions(
				R.drawable.default_student_icon, true);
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
	public Consult getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends without notifying, whereas clearItems below does refresh the list.
	 */
	public void addItems(List<Consult> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("---support---getView-----position=" + position);
		// recycle binds aq to this row so later aq.id lookups find this row's views.
		View view = aq.inflate(convertView, R.layout.consult_item, parent);
		aq.recycle(view);
		final Consult data = dataList.get(position);
		if (data != null) {
			aq.id(R.id.tv_name).text(data.nickname == null ? "" : data.nickname);
			// The time is converted to a string before formatting; a null time shows empty text.
			aq.id(R.id.tv_questtime).text(
					data.last_modified_time == null ? "" : Commons
							.getShowdate(data.last_modified_time + ""));

			// A checked record shows the v badge when type is 2 and the student badge otherwise;
			// an unchecked record hides it.
			if (data.ischeck) {
				if (data.type == 2) {
					// 认证老师
					aq.id(R.id.iv_v).image(R.drawable.v).visibility(View.VISIBLE);
				} else {
					aq.id(R.id.iv_v).image(R.drawable.icon_v_student)
							.visibility(View.VISIBLE);
				}
			} else {
				aq.id(R.id.iv_v).visibility(View.GONE);
			}
			// Runs after the check branch, so a gov record always ends with the gov icon visible.
			// Example: ischeck false and isgov true first hide the badge, then show the gov icon.
			if (data.isgov) {
				aq.id(R.id.iv_v).image(R.drawable.icon_gov)
						.visibility(View.VISIBLE);
			}
			// Bracketed tokens in lastmessage that match the pattern become expression spans; any
			// exception leaves the text empty.
			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(act, data.lastmessage,
								"\\[[一-龥]+\\]", false);
				System.out.println("spannableString=" + spannableString);
				aq.id(R.id.questtext).text(spannableString);
				
			} catch (Exception e) {
				aq.id(R.id.questtext).text("");
				e.printStackTrace();
			}
		}
		// A null record or an empty icon uses the default avatar; otherwise the remote image loads
		// with that default as placeholder.
		if (data == null || TextUtils.isEmpty(data.icon)) {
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
