/*
 * Backs a list of Serializable items and binds only EventDescMsb entries into a recycled bk_jian
 * row: event title, start-end time range, and an image that opens ViewBigImageActivity when
 * tapped. Images already in AQuery's cache are sized at once through ImageUtils.suan. Otherwise
 * AQuery downloads them behind a progress view, and the callback sizes the result the same way.
 * Null entries and entries of other types return the row unbound; addItems does not notify.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.main.ViewBigImageActivity;
import com.drabero.client.bean.serverRetObj.EventDescMsb;
import com.drabero.client.utils.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BkAdapter extends BaseAdapter {

	private AQuery aq = null;
	/**
	 * Typed as Serializable so mixed entry types can share the list; getView checks the type row
	 * by row.
	 */
	private final List<Serializable> dataList;
	private final Context act;
	private int total = 0;

	public BkAdapter(Activity act) {
		aq = new AQuery(act);
		this.act = act;
		dataList = new ArrayList<Serializable>();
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
	public Serializable getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(List<Serializable> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = aq.inflate(convertView, R.layout.bk_jian, parent);
		aq.recycle(convertView);
		final Serializable data = dataList.get(position);
		if(data==null)
			return convertView;
		if(data instanceof EventDescMsb){
			// Text size and color are set on each bind instead of being left to the layout: a 20dp
			// title, and a 14dp time shown as [start]-[end].
			aq.id(R.id.title_).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			aq.id(R.id.title_).textColor(0xff000000).text(((EventDescMsb) data).event);
			aq.id(R.id.time).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			aq.id(R.id.time).textColor(0xff000000).text("[" + ((EventDescMsb) data).starttime + "]-[" + ((EventDescMsb) data).endtime + "]");
			aq.id(R.id.imageView1).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full-size viewer opens only when an image URL is present, which is
					// passed under the imgurl extra.
					if(!TextUtils.isEmpty(((EventDescMsb) data).img)){
						Intent intent = new Intent();
						intent.setClass(act, ViewBigImageActivity.class);
						intent.putExtra("imgurl", ((EventDescMsb) data).img);
						act.startActivity(intent);
					}
				}
			});
			// A cached Bitmap that has been recycled counts as a miss and is downloaded again.
			Bitmap bm = aq.getCachedImage(((EventDescMsb) data).img);
			final ImageView image = aq.id(R.id.imageView1).getImageView();
			if (bm != null && !bm.isRecycled()) {
				ImageUtils.suan(aq.id(R.id.imageView1).getImageView(), bm, GlobalConstants.screenWidth,
						GlobalConstants.screenHeight, false, 0, 0, false);
			} else {
				// The two true flags turn on AQuery's memory and file caches. The ImageView was
				// captured beforehand because aq is re-pointed at other rows before the download
				// finishes.
				aq.id(R.id.imageView1).visible().progress(R.id.progress).image(((EventDescMsb) data).img, true, true, 0, 0, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						System.out.println("------callback------" + (bm == null));
						if (bm != null) {
							ImageUtils.suan(image, bm, GlobalConstants.screenWidth,
									GlobalConstants.screenHeight, false, 0, 0, false);
						}
					}
				});
			}
		}
		return convertView;
	}
}
