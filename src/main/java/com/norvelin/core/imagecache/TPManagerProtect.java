/*
 * Public entry point for the package-private TPManager. initTPManager stores the context and
 * starts the IO thread, and must run before loads. shutdownPool stops the pools and IO thread. The
 * interfaces are the completion and clipping callbacks that tasks call.
 */
package com.norvelin.core.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

public class TPManagerProtect {

	/**
	 * 初始化线程池 必须调用
	 * 
	 * @param context
	 */
	public static void initTPManager(Context context) {
		TPManager.getInstance(context);
	}
	
	public static void shutdownPool() {
		TPManager.getInstance().shutdownPool();
	}
	
	/**
	 * 设置图片加载完成后监听 ViewGroup专用
	 * 
	 */
	public interface LoadImageCompleteListener {
		public void loadComplete(Bitmap bitmap, String imageUrl) ;
	};
	/**
	 * 设置图片加载完成后监听 ImageView专用
	 * 
	 */
	public interface LoadImageCompleteHandlerListener {
		public void loadCompleteHandler(Bitmap bitmap) ;
	};
	/**
	 * 设置图片需要剪切监听
	 */
	public interface OnBitmapNeedClipListener {
		public Bitmap onClipBitmap(Bitmap bitmap) ;
	};
}
