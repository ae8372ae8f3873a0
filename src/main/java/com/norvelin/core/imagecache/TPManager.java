/*
 * Singleton that dispatches image loads into ImageViews. addTask shows the task's default bitmap
 * at once. An empty URL then reports that default. A weak-reference memory hit shows and reports
 * the cached bitmap. Otherwise the task gets the main handler, IO thread, shared cache map, cache
 * path and context, and runs on the global thread pool. getInstance(Context) stores the context
 * and lazily obtains the ImageIOThread. shutdownPool stops both pools and the IO thread and clears
 * the cache.
 */
package com.norvelin.core.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.norvelin.core.common.GlobalSingleThreadPool;
import com.norvelin.core.common.GlobalThreadPool;
import com.norvelin.core.config.BaoConfig;
import com.norvelin.core.error.SdCardNotAvailableException;
import com.norvelin.core.log.Logger;
import com.norvelin.utils.ContextProvider;
import com.norvelin.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

class TPManager {

	/**
	 * Created eagerly at class initialization, so the constructor, and with it the Handler
	 * binding, runs once on the thread that first touches TPManager.
	 */
	private static TPManager instance = new TPManager();

	/**
	 * 全局缓存
	 */
	private static HashMap<String, WeakReference<Bitmap>> mImageCache = new HashMap<String, WeakReference<Bitmap>>();

	private final ThreadPoolExecutor mPool;

	private final Handler mHandler;

	private static Context mContext;

	private static ImageIOThread ioThread;
	private static String mSdCardPath;

	private final Logger logger = new Logger("TPManager");

	private TPManager() {
		// This Handler binds to the looper of the constructing thread; the pool tasks receive it.
		mHandler = new Handler();
		mPool = GlobalThreadPool.getGlobalThreadPoolInstance();
		mSdCardPath = BaoConfig.getImageCachePath();
	}

	/**
	 * 必须先初始化
	 * 
	 * @param context
	 * @return
	 */
	public static TPManager getInstance(Context context) {
		TPManager.mContext = context;
		// The IO thread is obtained only once; after shutdownPool nulls it, the next getInstance
		// call obtains a new one.
		if (ioThread == null) {
			try {
				ioThread = ImageIOThread.getInstance();
			} catch (SdCardNotAvailableException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * 使用应用的 Context 获取实例
	 * 
	 * @return
	 */
	public static TPManager getInstance() {
		return getInstance(ContextProvider.getApplicationContext());
	}

	/**
	 * 销毁线程池
	 */
	public void shutdownPool() {
		logger.d("shutdownPool");
		GlobalThreadPool.shutdownPool();
		GlobalSingleThreadPool.shutdownPool();
		if (ioThread != null) {
			ioThread.stopImageIO();
			ioThread = null;
		}

		if (mImageCache != null) {
			mImageCache.clear();
		}
	}

	/**
	 * 用线程池
	 * 
	 * @param task
	 */
	public void addTask(CacheTask task) {
		String url = task.getUrl();
		showBitmap(task, task.getDefaultBitmap());

		if (StringUtils.equalsNull(url)) {

			if (task != null && task.getLoadImageHandler() != null) {
				task.getLoadImageHandler().loadCompleteHandler(
						task.getDefaultBitmap());
			}

			return;
		}

		Bitmap b = getFromMemory(url);

		if (b != null) {
			// On a memory hit the view is set twice: first to the default bitmap, then to the
			// cached one.
			showBitmap(task, b);

			if (task != null && task.getLoadImageHandler() != null) {
				task.getLoadImageHandler().loadCompleteHandler(b);
			}

			return;
		}

		// Drops an entry whose weak reference has been cleared, or does nothing when the URL is
		// absent.
		mImageCache.remove(url);

		ThreadPoolExecutor pool = GlobalThreadPool.getGlobalThreadPoolInstance();
		if (pool != null) {
			task.setHandler(mHandler);
			task.setIOThread(ioThread);
			task.setImageCache(mImageCache);
			task.setSdCardPath(mSdCardPath);
			task.setContext(mContext);
			pool.execute(task);
		} else {

			// Without a pool the task never runs, and the default bitmap is reported as the
			// result.
			if (task != null && task.getLoadImageHandler() != null) {
				task.getLoadImageHandler().loadCompleteHandler(
						task.getDefaultBitmap());
			}

		}
	}

	/**
	 * 读取内存图片
	 * 
	 * @param filename
	 * @return
	 */
	private Bitmap getFromMemory(String filename) {
		Bitmap bitmap = null;
		WeakReference<Bitmap> sReference = mImageCache.get(filename);

		if (sReference != null) {
			bitmap = sReference.get();
		}
		return bitmap;
	}

	/**
	 * 显示结果
	 * 
	 * @param cache
	 * @param bitmap
	 */
	protected void showBitmap(CacheTask cache, Bitmap bitmap) {
		ImageView view = cache.getImageView();
		view.setImageBitmap(bitmap);
	}

	/**
	 * 获取内存的文件缓存
	 * 
	 * @return
	 */
	public static HashMap<String, WeakReference<Bitmap>> getImageCache() {
		// Returns the live map, not a copy, so changes by callers affect the lookups in addTask.
		return mImageCache;
	}
}
