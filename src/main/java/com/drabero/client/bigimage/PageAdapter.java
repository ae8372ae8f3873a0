/*
 * List adapter that shows one large image per row, taken from whichever of three lists is
 * non-null, checked in the order PicResult, Object, Image_Paint. getCount and getItem share that
 * priority, so only the first non-null list is shown even when several are passed. getView builds
 * a URL from the item's type and draws a bitmap already in AQuery's cache at once. Otherwise it
 * starts an async load with a progress view, and its callback draws the bitmap on arrival. Drawing
 * goes through ImageUtils.suan with the screen size from GlobalConstants.
 */
package com.drabero.client.bigimage;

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
import com.drabero.client.bean.serverRetObj.PicResult;
import com.drabero.client.utils.ImageUtils;
import com.drabero.framework.util.BitmapUtil;

import java.util.ArrayList;

public class PageAdapter extends BaseAdapter {
	private final AQuery aq;
	private final Context context;

	private final ArrayList<PicResult> list;
	private final ArrayList<Object> listcommon;
	private final ArrayList<Image_Paint> listimages;

	private final boolean local=false;
	private final boolean first=true;

	LayoutInflater inflater;

	ImageOptions paintIconOptions;

	public PageAdapter(Context context, ArrayList<PicResult> list,
			ArrayList<Object> listcommon, ArrayList<Image_Paint> listimages) {
		super();
		this.aq = new AQuery(context);
		this.context = context;
		this.list = list;
		this.listcommon = listcommon;
		this.listimages = listimages;
		inflater = LayoutInflater.from(context);
		paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_image_paint, false);
	}

	@Override
	public int getCount() {
		// The list is chosen by nullness, not size, so an empty first list gives 0 even when a
		// later list has items. All three null also gives 0.
		int size = 0;
		if (list != null) {
			size = list.size();
		} else if (listcommon != null) {
			size = listcommon.size();
		} else if (listimages != null) {
			size = listimages.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Uses the same priority as getCount and returns null only when all three lists are null;
		// a position out of range throws from ArrayList.get.
		return list != null ? list.get(position) : listcommon != null ? listcommon
				.get(position) : listimages != null ? listimages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// AQuery inflate reuses convertView when it came from this layout. recycle then points aq
		// at that row, so the id() calls below act on its views.
		convertView = aq.inflate(convertView, R.layout.bigimg_item_new, parent);
		aq.recycle(convertView);
		
		Object pic = getItem(position);

		String url = null;
		if (pic != null && pic instanceof PicResult) {
			// PicResult items get "!big500" appended to their big URL, so a.jpg becomes
			// a.jpg!big500. Image_Paint uses imgurl as is, a String item is the URL itself, and
			// any other type leaves url null.
			url = ((PicResult) pic).big + "!big500";
		} else if (pic != null && pic instanceof Image_Paint) {
			url = ((Image_Paint) pic).imgurl;
		} else if (pic != null && pic instanceof String) {
			url = pic.toString();
		}

		Bitmap bm = null;
		if (pic != null) {
			// Only a cache lookup with no network; a null url or a cache miss leaves bm null.
			bm = aq.getCachedImage(url);
		}

		final MyImageView image = (MyImageView) aq.id(R.id.imageView1).getImageView();
				
		// A recycled bitmap can no longer be drawn, so it is treated as a miss and loaded again.
		if (bm != null && !bm.isRecycled()) {
			ImageUtils.suan(image, bm, GlobalConstants.screenWidth,
					GlobalConstants.screenHeight, false, 0, 0, false);
		} else if (pic != null) {
			// Cached in memory and on file, with target width 0 and no fallback image. Because a
			// custom callback is passed, the callback must draw the bitmap itself, and it does so
			// only when bm is non-null.
			aq.id(R.id.imageView1).visible().progress(R.id.progress)
					.image(url, true, true, 0, 0, new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView iv,
								final Bitmap bm, AjaxStatus status) {
							System.out.println("------callback------"
									+ (bm == null));
							Log.i("jindan1", url + "====getView");
							if (bm != null) {
								ImageUtils.suan(image, bm,
										GlobalConstants.screenWidth,
										GlobalConstants.screenHeight, false, 0,
										0, false);
							}
						}
					});
		}

		else {
			// Reached only when getItem returned null, that is, when every list is null.
			image.setImageResource(R.drawable.empty_photo);
		}

		return convertView;
	}
}
