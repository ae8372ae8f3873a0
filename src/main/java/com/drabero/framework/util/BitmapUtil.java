/*
 * Builds AQuery image-loading options from drawable resources and starts loads with them. The
 * getLoadImageOptions family sizes targetWidth from a resource and can decode it as the preset
 * bitmap; the longer overloads then overwrite fallback and animation. loadImage and loadImageEx
 * tag the view, fill in a default animation and hand the request to AQuery. Resources are read
 * through AQUtility.getContext(), so that context must be set before these methods run.
 */
package com.drabero.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.androidquery.util.Constants;
import com.drabero.framework.R;

public class BitmapUtil {
	public static Point getBitmapSize(int resourceId) {
		BitmapFactory.Options bo = new BitmapFactory.Options();
		// Only the bounds are decoded, so no pixel memory is allocated; outWidth and outHeight
		// come from the resource header.
		bo.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(AQUtility.getContext().getResources(), resourceId, bo);
		return new Point(bo.outWidth, bo.outHeight);
	}
	
	public static Bitmap getBitmap(int resourceId) {
		return BitmapFactory.decodeResource(AQUtility.getContext().getResources(), resourceId);
	}
	
	public static void loadImage(AQuery aq, String url, ImageOptions imageOptions) {
		if (aq == null || url == null || url.length() == 0 || imageOptions == null) return;
		if (imageOptions.preset == null && (aq.getView() instanceof ImageView)) {
			// remember the requested url on the view
			aq.tag(Constants.TAG_URL, url);
		}
		// Zero means no animation was chosen, so the default one is used; the -1 that
		// getLoadImageOptions sets is nonzero and is kept.
		if (imageOptions != null && imageOptions.animation == 0) {
			imageOptions.animation = R.anim.activity_in_default;
		}
		aq.image(url, imageOptions);
	}
	
	public static void loadImage(AQuery aq, String url, int defImg, ImageOptions imageOptions) {
		if (aq != null) {
			// The default image is shown first and stays when url is null or empty, because the
			// overload below then returns without loading.
			aq.image(defImg);
			loadImage(aq, url, imageOptions);
		}
	}
	
	public static ImageOptions getLoadImageOptions(int presetImgId, boolean usePresetImg) {
		ImageOptions imageOptions = new ImageOptions();
		if (presetImgId != 0) {
			if (usePresetImg) {
				imageOptions.preset = getBitmap(presetImgId);
				imageOptions.targetWidth = imageOptions.preset.getWidth();
				imageOptions.fallback = -3;
			} else {
				// Without a preset only the width is read from the bounds, so the bitmap is never
				// decoded here.
				Point pt = getBitmapSize(presetImgId);
				imageOptions.targetWidth = pt.x;
			}
			imageOptions.animation = -1;
		}
		return imageOptions;
	}
	
	public static ImageOptions getLoadImageOptions(int presetImgId, boolean usePresetImg, int fallbackImgId) {
		ImageOptions imageOptions = getLoadImageOptions(presetImgId, usePresetImg);
		// This replaces any fallback set above, including the value from the preset branch.
		imageOptions.fallback = fallbackImgId;
		return imageOptions;
	}
	
	public static ImageOptions getLoadImageOptions(int presetImgId, boolean usePresetImg, int fallbackImgId, int animationId) {
		ImageOptions imageOptions = getLoadImageOptions(presetImgId, usePresetImg, fallbackImgId);
		imageOptions.animation = animationId;
		return imageOptions;
	}
	
	public static void loadImageEx(AQuery aq, String url, ImageOptions imageOptions) {
		if (aq == null || imageOptions == null) return;
		// Only a positive fallback is shown up front, so zero or the negative value from the
		// preset branch is skipped.
		if (imageOptions.fallback > 0) aq.image(imageOptions.fallback);
		loadImage(aq, url, imageOptions);
	}
	
	public static ImageOptions getLoadImageOptionsEx(int fallbackImgId) {
		// The same resource supplies both the target width and the fallback image.
		ImageOptions imageOptions = getLoadImageOptions(fallbackImgId, false);
		imageOptions.fallback = fallbackImgId;
		return imageOptions;
		
	}
	
	public static ImageOptions getLoadImageOptionsEx(int fallbackImgId, int animationId) {
		ImageOptions imageOptions = getLoadImageOptionsEx(fallbackImgId);
		imageOptions.animation = animationId;
		return imageOptions;
	}
}
