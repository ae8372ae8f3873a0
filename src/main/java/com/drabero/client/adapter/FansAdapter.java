/*
 * Supplies the rows of a user list. Each row shows the user's nickname, level description, a badge
 * set by Commons.showIcon, and a profile image. The image is loaded through ImageLoaderMsb from
 * the icon key, or a default drawable is used when the key is empty. Rows are added or cleared
 * through addItems and clearItems, which do not refresh the list themselves, so the caller must
 * call notifyDataSetChanged. The total and the selected position are only stored and handed back.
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
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter extends BaseAdapter {
	private final AQuery aq;
	private List<UserMsb> dataList;
	private int total;
	/**
	 * -1 stands for no selection; getView never reads this value.
	 */
	private int selectPosition = -1;
	private Activity activity = null;
	private final ImageOptions userIconOptions;
	private BaseProtocol<BaseResult> baseRequest;

	public FansAdapter(Activity act) {
		this.activity = act;
		aq = new AQuery(act);
		dataList = new ArrayList<UserMsb>();
		userIconOptions = BitmapUtil.getLoadImageOptions(
				R.drawable.default_student_icon, true);
		this.userIconOptions.animation = R.anim.activity_in_default;
	}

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

	@Override
	public int getCount() {

		return (dataList != null) ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (dataList != null) ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Appends without notifying the list, so the caller must call notifyDataSetChanged before new
	 * rows appear.
	 */
	public void addItems(List<UserMsb> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// aq.inflate reuses convertView when one is given; recycle then points aq at this row, so
		// the aq.id lookups below find views inside it.
		View view = aq.inflate(convertView, R.layout.my_fans_item, parent);
		aq.recycle(view);
		final UserMsb data = dataList.get(position);
		if (data != null) {
			aq.id(R.id.name).text(data.nickname);
			// A null level is replaced inside the shared bean itself, so every later bind of this
			// user also sees the empty string.
			if (data.leveldesc == null) {
				data.leveldesc = "";
			}
			Commons.showIcon(data, aq.id(R.id.iv_v).getImageView());
			aq.id(R.id.level).text(data.leveldesc);
			if (TextUtils.isEmpty(data.icon)) {
				aq.id(R.id.user_icon).image(R.drawable.default_student_icon);
			} else {
				ImageLoaderMsb.getInstance().loadImage(
						XxmdClientImageApi.getHxImageUrlForHW(data.icon),
						aq.id(R.id.user_icon).getImageView(),
						R.drawable.default_student_icon);
			}

			// The cancel control is hidden in every row that has data.
			aq.id(R.id.cannel).gone();
		}

		return view;
	}
}
