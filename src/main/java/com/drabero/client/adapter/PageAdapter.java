/*
 * Pages through the PicResult list passed in, showing one large image per row of bigimg_item.
 * getView first looks for the big image in AQuery's memory cache and shows it directly. On a miss
 * it shows the cached small image in a second ImageView, then asks AQuery to download the big
 * image with a progress view. When the bitmap arrives, the callback hides the thumbnail view and
 * scales the new bitmap into the main view. Every bitmap is scaled through ImageUtils.suan to the
 * screen size held in GlobalConstants.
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
import com.drabero.client.bean.serverRetObj.PicResult;
import com.drabero.client.utils.ImageUtils;
import com.drabero.framework.util.BitmapUtil;

import java.util.ArrayList;

public class PageAdapter extends BaseAdapter {
	private AQuery aq;
	private final Context context;
	private final ArrayList<PicResult> list;
	private final boolean local = false;
	LayoutInflater inflater;
	private final boolean first = true;
	ImageOptions paintIconOptions;

	public PageAdapter(Context context, ArrayList<PicResult> list) {
		aq = new AQuery(context);
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_image_paint, false);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = aq.inflate(convertView, R.layout.bigimg_item, parent);
		// aq is shared by all rows, so recycle points it at this row; without it, the aq.id
		// lookups below could hit views of another row.
		aq.recycle(v);
		Log.i("jindan", position + "=============");
		final PicResult paint = list.get(position);
		Bitmap bm = null;
		// A null entry skips the cache lookup and the download, and leaves the row's views as they
		// were.
		if (paint != null) {
			bm = aq.getCachedImage(paint.big);
		}
		final ImageView image = aq.id(R.id.imageView1).getImageView();
		// A recycled bitmap can no longer be drawn, so it is handled like a cache miss.
		if (bm != null && !bm.isRecycled()) {
			aq.id(R.id.imageView).gone();
			ImageUtils.suan(aq.id(R.id.imageView1).getImageView(), bm, GlobalConstants.screenWidth, GlobalConstants.screenHeight, false, 0, 0, false);
		} else if (paint != null) {
			// Show the cached thumbnail while the full image loads
			bm = aq.getCachedImage(paint.small);
			Log.i("jindan", bm + "============");
			ImageUtils.suan(aq.id(R.id.imageView).visible().getImageView(), bm, GlobalConstants.screenWidth, GlobalConstants.screenHeight, false, 0, 0, false);
			final ImageView img = aq.id(R.id.imageView).getImageView();
			// The flags turn on both memory and file caching, request no target width and give no
			// fallback resource; the callback replaces AQuery's default drawing into the view.
			aq.id(R.id.imageView1).visible().progress(R.id.progress).image(paint.big, true, true, 0, 0, new BitmapAjaxCallback() {

				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					System.out.println("------callback------" + (bm == null));
					// On a failed load bm is null and the thumbnail stays visible.
					if (bm != null) {
						img.setVisibility(View.GONE);
						ImageUtils.suan(image, bm, GlobalConstants.screenWidth, GlobalConstants.screenHeight, false, 0, 0, false);
					}
				}
			});
		}

		return v;
	}

}
