/*
 * Backs a list of Collect items, one reused row layout per item. getView labels each row from its
 * type code, shows either the category or the author, the date and the title, and loads an
 * optional thumbnail through ImageLoaderMsb. Rows arrive through addItems, which leaves notifying
 * to the caller, while clearItems empties the list and notifies itself.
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
import com.drabero.client.bean.serverRetObj.Collect;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class CollectionListAdapter extends BaseAdapter {

	private final AQuery aq;
	private List<Collect> dataList;
	private int total;
	private final ImageOptions options;
	private Activity act;

	public CollectionListAdapter(Activity act) {
		aq = new AQuery(act);
		this.act = act;
		dataList = new ArrayList<Collect>();
		options = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
		options.animation = R.anim.activity_in_default;
	}

	public void setTotal(int t) {
		total = t;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Collect getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;

	}

	/**
	 * Unlike clearItems, this does not notify, so the caller must refresh the list after adding.
	 */
	public void addItems(List<Collect> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("------getView-----position=" + position);
		// convertView is reused when possible and aq is rebound to it, so the aq.id calls below
		// target this row.
		View v = aq.inflate(convertView, R.layout.fav_image_item, parent);
		aq.recycle(v);
		Collect data = dataList.get(position);
		if (data != null) {
			// Types 1 and 2, and type 4, show the category, each with its own label; types 3, 5
			// and 6 show the author. Any other type leaves the type and author text as they were
			// in the reused view.
			if (data.type == 2 || data.type == 1) {
				aq.id(R.id.tv_type).text("范画");
				aq.id(R.id.tv_author).text(data.category == null ? "" : data.category);
			} else if (data.type == 4) {
				aq.id(R.id.tv_type).text("正文");
				aq.id(R.id.tv_author).text(data.category == null ? "" : data.category);
			} else if (data.type == 6 || data.type == 5 || data.type == 3) {
				aq.id(R.id.tv_type).text("帖子");
				aq.id(R.id.tv_author).text(data.author == null ? "" : data.author);
			}
			aq.id(R.id.tv_date).text(data.createtime == null ? "" : data.createtime);
			aq.id(R.id.tv_title).text(data.title == null ? "" : data.title);

			// _item must be non-null here. An empty small URL hides the picture; otherwise it
			// loads with the student icon as placeholder.
			if (!TextUtils.isEmpty(data._item.small)) {
				aq.id(R.id.iv_pic).visibility(View.VISIBLE);
				ImageLoaderMsb.getInstance().loadImage(data._item.small, aq.id(R.id.iv_pic).getImageView(), R.drawable.default_student_icon);
			} else {
				aq.id(R.id.iv_pic).visibility(View.GONE);
			}
		}

		return v;
	}

}
