/*
 * Puts images into ImageViews, either from a shared map of weak bitmap references or, on a miss,
 * by running a CacheTask on the global thread pool. getInstance stores the context and obtains the
 * IO thread once. Before each task runs, addTask gives it the context, the IO thread, the main
 * Handler, the map and the cache path. shutdownPool stops both global pools and the IO thread and
 * empties the map.
 */
package com.norvelin.core.imagecache.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.norvelin.core.common.GlobalSingleThreadPool;
import com.norvelin.core.common.GlobalThreadPool;
import com.norvelin.core.config.BaoConfig;
import com.norvelin.core.error.SdCardNotAvailableException;
import com.norvelin.core.imagecache.CacheTask;
import com.norvelin.core.log.Logger;
import com.norvelin.utils.ContextProvider;
import com.norvelin.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 管理线程池里类。
 */
class TPManager {

    private final ThreadPoolExecutor mPool;

    /**
     * Created with no looper argument, so it binds to the thread that initialises the class,
     * because instance is built in a static initializer.
     */
    private final Handler mHandler;

    private final Logger logger;

    private static Context mContext;

    private static com.norvelin.core.imagecache.ImageIOThread ioThread;

    private static TPManager instance = new TPManager();

    private static String mSdCardPath;

    /**
     * Each call replaces the stored context. If getting the IO thread failed earlier, ioThread
     * stays null and a later call tries again.
     */
    public static TPManager getInstance(Context context) {
        mContext = context;
        if (ioThread == null) {
            try {
                ioThread = com.norvelin.core.imagecache.ImageIOThread
                        .getInstance();
            } catch (SdCardNotAvailableException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public static TPManager getInstance() {
        return getInstance(ContextProvider.getApplicationContext());
    }

    /**
     * Values are weak, so an entry can outlive its bitmap. getFromMemory treats a cleared
     * reference as a miss. Tasks receive this same map object.
     */
    private static HashMap<String, WeakReference<Bitmap>> mImageCache = new HashMap<String, WeakReference<Bitmap>>();

    private TPManager() {
        mHandler = new Handler();
        mPool = GlobalThreadPool.getGlobalThreadPoolInstance();
        logger = new Logger(this.getClass().getSimpleName());
        mSdCardPath = BaoConfig.getImageCachePath();
    }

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
     * The default bitmap is shown before any lookup, so the view never keeps its previous image
     * while loading. An empty URL, by StringUtils.equalsNull, ends with the default passed to the
     * load handler.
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
        Bitmap bitmap = getFromMemory(url);
        if (bitmap != null) {
            showBitmap(task, bitmap);
            if (task != null && task.getLoadImageHandler() != null) {
                task.getLoadImageHandler().loadCompleteHandler(bitmap);
            }
        } else {
            // Removes a key whose bitmap was collected, before the task reloads it.
            mImageCache.remove(url);
            // The pool is fetched on each call. If it is null, no task runs and the handler gets
            // the default bitmap.
            ThreadPoolExecutor pool = GlobalThreadPool.getGlobalThreadPoolInstance();
            if (pool != null) {
                task.setHandler(mHandler);
                task.setIOThread(ioThread);
                task.setImageCache(mImageCache);
                task.setSdCardPath(mSdCardPath);
                task.setContext(mContext);
                pool.execute(task);
            } else {
                if (task != null && task.getLoadImageHandler() != null) {
                    task.getLoadImageHandler().loadCompleteHandler(
                            task.getDefaultBitmap());
                }
            }
        }
    }

    private Bitmap getFromMemory(String url) {
        WeakReference<Bitmap> sReference = mImageCache.get(url);
        if (sReference == null) {
            return null;
        }
        return sReference.get();
    }

    /**
     * The bitmap is set straight on the task's view, with no null check on the view.
     */
    protected void showBitmap(CacheTask cache, Bitmap bitmap) {
        ImageView view = cache.getImageView();
        view.setImageBitmap(bitmap);
    }

    /**
     * Returns the live shared map, not a copy.
     */
    public static HashMap<String, WeakReference<Bitmap>> getImageCache() {
        return mImageCache;
    }

}
