/*
 * Overloads differ only in which listeners, cache time or compress values reach the task. The
 * view-group variants tag the view themselves before queuing. adpterBitmap, using
 * getScreenDensity, rescales a bitmap from an hdpi baseline to the current display density.
 */
package com.norvelin.core.imagecache.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.drabero.client.GlobalConstants;
import com.drabero.client.utils.ImageUtils;
import com.norvelin.core.imagecache.TPManagerProtect.LoadImageCompleteHandlerListener;
import com.norvelin.core.imagecache.TPManagerProtect.LoadImageCompleteListener;
import com.norvelin.core.imagecache.TPManagerProtect.OnBitmapNeedClipListener;

/**
 * Static entry points that queue com.norvelin.core.imagecache.CacheTask instances on the shared
 * TPManager instance.
 */
public class ImageCacheUtils {
	/**
	 * Fetched once when the class loads, so every helper queues on this same manager.
	 */
	static TPManager sTpManager = TPManager.getInstance();

	public static void showImageForSingleView(String mUrl,
			ImageView mImageView, Bitmap mDefaultBitmap, int... compress) {
		// The null is the clip listener, which selects the overload that forwards compress.
		showImageForSingleView(mUrl, mImageView, mDefaultBitmap, null, compress);
	}

	public static void showImageForSingleView(String mUrl,
			ImageView mImageView, Bitmap mDefaultBitmap,
			LoadImageCompleteHandlerListener loadimagehandlerlistener,
			OnBitmapNeedClipListener clip) {
		sTpManager.addTask(new com.norvelin.core.imagecache.CacheTask(mUrl, mDefaultBitmap, mImageView,
				loadimagehandlerlistener, clip));
	}

	public static void showImageForSingleView(String mUrl,
			ImageView mImageView, Bitmap mDefaultBitmap,
			LoadImageCompleteHandlerListener loadimagehandlerlistener,
			OnBitmapNeedClipListener clip, long cachetime) {
		sTpManager.addTask(new com.norvelin.core.imagecache.CacheTask(mUrl, mDefaultBitmap, mImageView,
				loadimagehandlerlistener, clip, cachetime));
	}

	public static void showImageForSingleView(String mUrl,
			ImageView mImageView, Bitmap mDefaultBitmap, OnBitmapNeedClipListener clip,
			int... compress){
		sTpManager.addTask(new com.norvelin.core.imagecache.CacheTask(mUrl, mImageView, mDefaultBitmap, clip, compress));
	}

	public static void showImageForViewGroup(ImageView imageView,
			String imageUrl, Bitmap defaultBitmap, final View parentView) {
		showImageForViewGroup(imageView, imageUrl, defaultBitmap, parentView,
				null);
	}

	public static void showImageForViewGroup(final ImageView imageView,
			final String imageUrl, Bitmap defaultBitmap,
			final View parentView, OnBitmapNeedClipListener clip) {
		imageView.setTag(imageUrl);
		sTpManager
				.addTask(new com.norvelin.core.imagecache.CacheTask(imageUrl, defaultBitmap, imageView,
						new LoadImageCompleteListener() {
							@Override
							public void loadComplete(Bitmap loadBitmap,
									String _imageUrl) {
								// Looks the view up by tag inside parentView at completion time,
								// so a view retagged for another URL in the meantime is not found
								// and nothing is drawn.
								ImageView imageView = (ImageView) parentView
										.findViewWithTag(_imageUrl);
								if (imageView != null) {
									ImageUtils.suan(imageView, loadBitmap, GlobalConstants.screenWidth, GlobalConstants.screenHeight, false, 0, 0, false);
								}
							}
						}, clip));
	}

	public static void showImageForViewGroupNew(final ImageView imageView,
			final String imageUrl, Bitmap defaultBitmap,
			final View parentView,
			LoadImageCompleteHandlerListener lister,
			OnBitmapNeedClipListener clip) {
		imageView.setTag(imageUrl);
		sTpManager
				.addTask(new com.norvelin.core.imagecache.CacheTask(imageUrl, defaultBitmap, imageView,
						lister, clip));
	}
	public static Bitmap adpterBitmap(Activity context, Bitmap bitmap) {
		if (context == null) {
			throw new NullPointerException("context can not be null!");
		}
		// 首先获取当前屏幕的密度
		float density = getScreenDensity(context);
		// At exactly 1.5 the same object is returned, and a null bitmap comes back as null.
		if(density==1.5) return bitmap;
		if (bitmap != null) {
			// 以hdpi(density=1.5)为基准进行缩放
			Matrix matrix = new Matrix();
			// Example: density 3.0 gives a scale of 2.0 and turns 100x100 into 200x200, while
			// density 0.75 halves both sides.
			matrix.postScale((float) (density / 1.5), (float) (density / 1.5));
			bitmap = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap
					.getWidth(), bitmap.getHeight(), matrix, true);
		}

		return bitmap;
	}
	/**
	 * Reads the density from the Activity's default display, so the result matches the display
	 * that window is on.
	 */
	public static float getScreenDensity(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
}
