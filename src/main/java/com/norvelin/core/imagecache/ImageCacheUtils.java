package com.norvelin.core.imagecache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

/**
 * 简单工具类
 */
public class ImageCacheUtils {

	/**
	 * Loading this class creates the manager with the application context, which also starts the
	 * shared image IO thread.
	 */
	static TPManager sTpManager = TPManager.getInstance();

	/**
	 * 单个View专用
	 * 
	 * 主线程调用
	 * 
	 * 设置默认图片
	 * 
	 * 默认图片可以传null 不传 不拉伸 和拉伸两种adjust
	 * 
	 * @param imageUrl
	 * @param imageView
	 * @param bitmap
	 * @param size
	 */
	public static void showImageForSingleView(String imageUrl,
			ImageView imageView, Bitmap bitmap, int... size) {

		// The null resolves to the overload that takes a clip listener and sizes, so no clip step
		// is applied.
		showImageForSingleView(imageUrl, imageView, bitmap, null, size);
	}

	/**
	 * 单个View专用 有返回状态的
	 * 
	 * @param imageUrl
	 * @param imageView
	 * @param bitmap
	 * @param loadimagescomplete
	 * @param bitmapneedclip
	 */
	public static void showImageForSingleView(String imageUrl,
			ImageView imageView, Bitmap bitmap,
			TPManagerProtect.LoadImageCompleteHandlerListener loadimagescomplete,
			TPManagerProtect.OnBitmapNeedClipListener bitmapneedclip) {

		sTpManager.addTask(new CacheTask(imageUrl, bitmap, imageView,
				loadimagescomplete, bitmapneedclip));
	}

	/**
	 * 单个View专用 有返回状态和缓存时间的
	 */
	public static void showImageForSingleView(String imageUrl,
			ImageView imageView, Bitmap bitmap,
			TPManagerProtect.LoadImageCompleteHandlerListener loadimagescomplete,
			TPManagerProtect.OnBitmapNeedClipListener bitmapneedclip, long cachetime) {

		sTpManager.addTask(new CacheTask(imageUrl, bitmap, imageView,
				loadimagescomplete, bitmapneedclip,cachetime));

	}

	/**
	 * 单个View专用 多了一个接口 {@link TPManagerProtect.OnBitmapNeedClipListener}
	 */
	public static void showImageForSingleView(String imageUrl,
			ImageView imageView, Bitmap bitmap,
			TPManagerProtect.OnBitmapNeedClipListener bitmapneedclip,
			int... size) {

		sTpManager.addTask(new CacheTask(imageUrl, imageView, bitmap,
				bitmapneedclip, size));

	}

	/**
	 * 主线程调用
	 * 
	 * 设置默认图片
	 * 
	 * 默认图片可以传null
	 * 
	 * 图片地址会被设置为 imageView 的 tag，加载完成后通过 tag 校验 imageView
	 * 
	 * @param imageView
	 * @param imageUrl
	 * @param bitmap
	 * @param parentView
	 *            父容器 如果没有就传  imageView.getParent()
	 */
	public static void showImageForViewGroup(ImageView imageView,
			String imageUrl, Bitmap bitmap, View parentView) {
		showImageForViewGroup(imageView, imageUrl, bitmap, parentView, null);
	}

	/**
	 * 
	 * @param imageView
	 * @param imageUrl
	 * @param bitmap
	 * @param parentView
	 * @param listener
	 */
	public static void showImageForViewGroup(ImageView imageView,
			String imageUrl, Bitmap bitmap, final View parentView,
			TPManagerProtect.OnBitmapNeedClipListener listener) {

		// The URL becomes the view's tag. If the view is reused for another URL before loading
		// finishes, the check below skips it.
		imageView.setTag(imageUrl);
		final ImageView targetView = imageView;

		sTpManager.addTask(new CacheTask(imageUrl, bitmap, imageView,
				new TPManagerProtect.LoadImageCompleteListener() {

					@Override
					public void loadComplete(Bitmap loadbitmap, String loadUrl) {
						// The view's tag is checked against the loaded URL, so a finished load
						// never overwrites a view now showing a different image.
						Object tag = targetView.getTag();
						if (tag != null && tag.equals(loadUrl)) {
							targetView.setImageBitmap(loadbitmap);
						}
					}
				}, listener));

	}

	/**
	 * 适配
	 * 
	 * @param context
	 * @param newBitmap
	 * @return
	 */
	public static Bitmap adpterBitmap(Activity context, Bitmap newBitmap) {
		// The density comes from this activity's window manager, so a context is required.
		if (context == null) {
			throw new NullPointerException("context can not be null!");
		}
		float density = getScreenDensity(context);
		// A density of 1.5 is the baseline. Other densities scale by density / 1.5: at 3.0 width
		// and height double, and at 1.0 they become two thirds. A null bitmap is returned as is.
		if (density != 1.5 && newBitmap != null) {
			// 如果是1.5的 直接调用方法就OK不用处理
			// 否则要处理下
			Matrix matrix = new Matrix();
			matrix.postScale((float) (density / 1.5), (float) (density / 1.5));
			newBitmap = Bitmap.createBitmap(newBitmap, 0, 0,
					newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
		}
		return newBitmap;
	}

	/**
	 * 获取deisty
	 * 
	 * @param context
	 * @return
	 */
	public static float getScreenDensity(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
}
