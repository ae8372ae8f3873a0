/*
 * Serves full-screen image pages from one of two lists: work pictures, or paint images when no
 * work list was given. getView takes each item's URL, draws a cached bitmap at once through
 * ImageUtils.suan sized to the screen, and otherwise downloads it with a progress view and draws
 * it in the callback. A null item shows an empty placeholder.
 */
package com.drabero.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.Image_Paint;
import com.drabero.client.bean.serverRetObj.WorkPicResult;
import com.drabero.client.bigimage.MyImageView;
import com.drabero.client.utils.ImageUtils;
import com.drabero.framework.util.BitmapUtil;

import java.util.ArrayList;

public class TeacherContentPageAdapter extends BaseAdapter {

	private final ArrayList<WorkPicResult> list;
	private final ArrayList<Image_Paint> listcommon;
	private final AQuery aq;
	LayoutInflater inflater;
	private final Context context;
	ImageOptions paintIconOptions;

	private final boolean local = false;
	private final boolean first = true;

	public TeacherContentPageAdapter(Context context, ArrayList<WorkPicResult> list, ArrayList<Image_Paint> listcommon) {
		this.aq = new AQuery(context);
		this.context = context;
		this.list = list;
		this.listcommon = listcommon;
		this.inflater = LayoutInflater.from(context);
		paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_image_paint, false);
	}

	/**
	 * The work list wins when both lists are given; getItem applies the same order, so both always
	 * index the same list.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (list != null)
			count = list.size();
		else if (listcommon != null) {
			count = listcommon.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : listcommon != null ? listcommon.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = aq.inflate(convertView, R.layout.bigimg_item_new, parent);
		aq.recycle(convertView);
		Object pic = getItem(position);
		Bitmap bm = null;
		String url = null;
		if (pic != null && pic instanceof WorkPicResult) {
			// Makes sure the URL asks for the big500 size exactly once: "a.jpg" becomes
			// "a.jpg!big500", while "a.jpg!big500" is kept as it is.
			if (((WorkPicResult) pic).big.contains("!big500"))
				url = ((WorkPicResult) pic).big;
			else
				url = ((WorkPicResult) pic).big + "!big500";
		} else if (pic != null && pic instanceof Image_Paint) {
			url = ((Image_Paint) pic).imgurl;
		}
		if (pic != null) {
			// Uses AQuery's memory cache first so a page seen before draws without a download or
			// progress view.
			bm = aq.getCachedImage(url);
		}
		Log.i("jindan1", url + "====" + pic);
		final MyImageView image = (MyImageView) aq.id(R.id.imageView1).getImageView();
		// A recycled bitmap can no longer be drawn, so it is treated as not cached and fetched
		// again.
		if (bm != null && bm.isRecycled() == false) {
			ImageUtils.suan(image, bm, GlobalConstants.screenWidth, GlobalConstants.screenHeight, false, 0, 0, false);
		} else {
			if (pic != null) {
				// Memory and file caching are on, target width 0 keeps the full size, and the
				// callback replaces AQuery's default binding, so the image is drawn only by
				// ImageUtils.suan and only when a bitmap arrives.
				aq.id(R.id.imageView1).visible().progress(R.id.progress).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						System.out.println("------callback------" + (bm == null));
						Log.i("jindan1", url + "====" + "getView");
						if (bm != null) {
							ImageUtils.suan(image, bm, GlobalConstants.screenWidth, GlobalConstants.screenHeight, false, 0, 0, false);
						}
					}
				});
			} else {
				// A null item means neither list holds this position, so the placeholder is shown.
				image.setImageResource(R.drawable.empty_photo);
			}
		}
		return convertView;
	}
}
