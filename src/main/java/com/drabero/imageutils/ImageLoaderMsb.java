package com.drabero.imageutils;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads pictures by URL into image views through the Universal Image Loader that MainApplication
 * sets up, and keeps the loaded bitmaps by URL in mLruCache.
 */
public class ImageLoaderMsb {
	private static ImageLoaderMsb instance;

	/**
	 * The bitmaps loaded so far, by the URL they were loaded from; an eighth of the heap at most.
	 */
	public LruCache<String, Bitmap> mLruCache = newBitmapCache();

	/**
	 * A new cache of bitmaps by URL that holds an eighth of the heap at most, counted in bitmap
	 * bytes.
	 */
	public static LruCache<String, Bitmap> newBitmapCache() {
		return new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	private SimpleImageLoadingListener keeper = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (imageUri != null && loadedImage != null) {
				mLruCache.put(imageUri, loadedImage);
			}
		}
	};

	public static synchronized ImageLoaderMsb getInstance() {
		if (instance == null) {
			instance = new ImageLoaderMsb();
		}
		return instance;
	}

	public void loadImage(String url, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options, keeper);
	}

	/**
	 * Shows the placeholder picture while loading, and keeps it when the URL is empty or fails.
	 */
	public void loadImage(String url, ImageView imageView, int placeholder) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options, keeper);
	}
}
