/*
 * Public entry points that forward to the package-private TPManager, plus callback interfaces for
 * clipping bitmaps and reporting finished loads. initTPManager stores the given context and
 * prepares the IO thread; shutdownPool reaches the same instance through the application context.
 */
package com.norvelin.core.imagecache.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 外部调用管理器类，对TPManager的代理类
 */
public class TPManagerProtect {

    public static void shutdownPool() {
        TPManager.getInstance().shutdownPool();
    }

    public static void initTPManager(Context context) {
        TPManager.getInstance(context);
    }

    /**
     * 是否需要对Bitmap进行裁剪
     */
    public interface OnBitmapNeedClipListener {
        Bitmap onClipBitmap(Bitmap bitmap);
    }

    /**
     * 加载完毕则执行的监听
     */
    public interface LoadImageCompleteListener {
        void loadComplete(Bitmap bitmap, String url);
    }

    /**
     * 加载完毕后执行handler
     */
    public interface LoadImageCompleteHandlerListener {
        void loadCompleteHandler(Bitmap map);
    }
}
