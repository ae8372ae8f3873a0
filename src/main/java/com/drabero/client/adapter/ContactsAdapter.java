/*
 * Shows a list of Item entries in which each entry is either a section title or a user row. Both
 * kinds share one layout, contacts_item. Each call shows one part of that layout and hides the
 * other, because views are reused between positions. Title entries are also not clickable.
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
import com.drabero.client.bean.serverRetObj.Item;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter {
	private AQuery aq;
	private ArrayList<Item> itemList;
	private Activity mActivity;
	private ImageOptions iconOptions;

	public ContactsAdapter(ArrayList<Item> list, Activity activity) {
		aq = new AQuery(activity);
		itemList = list;
		mActivity = activity;
		iconOptions = BitmapUtil.getLoadImageOptions(
				R.drawable.default_student_icon, true);
		iconOptions.animation = R.anim.activity_in_default;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = itemList.get(position);
		// AQuery reuses convertView when it was built from the same layout, so every field below
		// is set or reset on each call.
		View view = aq.inflate(convertView, R.layout.contacts_item, parent);
		aq.recycle(view);
		// Only one of the title text and the user block is made visible, so a reused view never
		// shows both.
		if (itemList.get(position).isTitle()) {
			aq.id(R.id.rl_item).visibility(View.GONE);
			aq.id(R.id.tv_title).text(item.getContent())
					.visibility(View.VISIBLE);
		} else {
			aq.id(R.id.rl_item).visibility(View.VISIBLE);
			if (item.getUser() != null) {
				// 设置头像
				if (TextUtils.isEmpty(item.getUser().icon)) {
					aq.id(R.id.iv_icon)
							.image(R.drawable.default_student_icon);
				} else {
					ImageLoaderMsb.getInstance().loadImage(
							XxmdClientImageApi.getHxImageUrlForHW(item
									.getUser().icon),
							aq.id(R.id.iv_icon).getImageView(),
							R.drawable.default_student_icon);
				}
				aq.id(R.id.tv_name).text(
						(item.getUser().nickname == null) ? ""
								: item.getUser().nickname);
				// Cleared first, so a reused view keeps no old role when type or cateid match none
				// of the cases below.
				aq.id(R.id.tv_role).text("");
				if (item.getUser().type == 1) {
					aq.id(R.id.tv_role).text("学生");
				} else if (item.getUser().type == 2) {
					if (item.getUser().cateid == 0) {
						aq.id(R.id.tv_role).text("老师");
					} else if (item.getUser().cateid == 11) {
						aq.id(R.id.tv_role).text("画室");
					} else if (item.getUser().cateid == 12) {
						aq.id(R.id.tv_role).text("出版社");
					}
				}
				// Expects local to be non-null. A null province gives an empty address; otherwise
				// the text is the province, two spaces and the city, or an empty string if the
				// city is null.
				aq.id(R.id.tv_addr).text(
						item.getUser().local.province == null ? "" : item
								.getUser().local.province
								+ "  "
								+ (item.getUser().local.city == null ? ""
								: item.getUser().local.city));
			}
			aq.id(R.id.tv_title).visibility(View.GONE);
		}

		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// Title rows are not clickable; other rows keep BaseAdapter's default.
		if (itemList.get(position).isTitle()) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}
}
