/*
 * Backs a friend-search result list: an Activity-scoped AQuery inflates one row layout per user
 * and fills in nickname, location text and an avatar. Result pages are appended with addItems and
 * dropped with clearItems, while total is only stored and returned for callers.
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
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友搜索列表适配器
 * 
 */
public class FriendSearchAdapter extends BaseAdapter {
	private final AQuery aq;
	private Activity act;
	private final ImageOptions iconOptions;
	private List<UserMsb> dataList;

	/**
	 * Only stored and returned; getCount uses the list size, so the two values can differ.
	 */
	private int total;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public UserMsb getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends without notifying, so new rows appear only after a later notifyDataSetChanged; a
	 * null argument throws from addAll.
	 */
	public void addItems(List<UserMsb> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	public FriendSearchAdapter(Activity act) {
		super();
		this.aq = new AQuery(act);
		this.act = act;
		this.dataList = new ArrayList<UserMsb>();
		iconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
		iconOptions.animation = R.anim.activity_in_default;
	}

	private BaseProtocol<BaseResult> baseRequest;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// aq.inflate may hand back convertView, and recycle rebinds aq to that row so the id()
		// calls below reach this row's views.
		View res = aq.inflate(convertView, R.layout.friend_search_item, parent);
		aq.recycle(res);
		final UserMsb data = dataList.get(position);
		if (data != null) {
			aq.id(R.id.tv_name).text(data.nickname == null ? "" : data.nickname);
			// With local present the text is province, two spaces, then city; a null province or
			// city inside it prints as "null".
			aq.id(R.id.tv_addr).text(data.local == null ? "" : data.local.province + "  " + data.local.city);
			// A null or empty icon shows the default avatar at once; otherwise the loader gets a
			// URL built from the icon and is passed the same default drawable.
			if(TextUtils.isEmpty(data.icon)){
				aq.id(R.id.iv_icon).image(
						R.drawable.default_student_icon);
			}else{
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon),aq.id(R.id.iv_icon).getImageView(), R.drawable.default_student_icon);
			}
		}
		return res;
	}
}
