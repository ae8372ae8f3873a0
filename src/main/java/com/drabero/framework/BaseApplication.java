/*
 * Base Application that, on creation, registers itself as the AQuery context and then applies
 * network, memory-cache and file-cache settings read from ConfigUtil. It then schedules a
 * file-cache trim five minutes later. The order matters: the context must be set first, because
 * file-cache setup and the trim read AQUtility.getContext(), and file-cache setup fills the static
 * trigger and target sizes that the delayed trim reads. setupDatabaseParameter is not called from
 * onCreate here. On low memory only the bitmap cache is cleared.
 */
package com.drabero.framework;

import android.app.Application;
import android.content.Context;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.drabero.framework.database.DatabaseHelper;
import com.drabero.framework.util.ConfigUtil;
import com.drabero.framework.util.FormatUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.io.File;

public abstract class BaseApplication extends Application
{
    private static final String TAG = BaseApplication.class.getSimpleName();

    // --- 文件缓存管理 ---
    private static long fileCacheTriggerSize = 4000000L;	//400w
    /**
     * The defaults are a 4,000,000-byte trigger and a target of half that, 2,000,000 bytes.
     */
    private static long fileCacheTargetSize = fileCacheTriggerSize / 2;

    /**
     * 清理文件缓存 fileCacheTriggerSize 限制，裁剪 fileCacheTargetSize 定量
     */
    public static void cleanFileCacheAsync()
    {
        Log.i(TAG, "cleanFileCacheAsync(fileCacheTriggerSize=" + fileCacheTriggerSize + ", fileCacheTargetSize=" + fileCacheTargetSize + ")");
        // A trigger of zero or less turns trimming off entirely.
        if (fileCacheTriggerSize > 0)
        {
            // Passes the current static values, so a trim run after setupFileCacheParameter uses
            // the configured sizes.
            AQUtility.cleanCacheAsync(AQUtility.getContext(), fileCacheTriggerSize, fileCacheTargetSize);
        }
    }

    // --------------------------------

    protected void setupNetworkParameter(ConfigUtil config)
    {
        Log.i(TAG, "setupNetworkParameter()");

        // 调试状态
        AQUtility.setDebug(config.getBoolean("DEFAULT_ENABLE_DEBUG", false));

        // 线程池计量
        AjaxCallback.setNetworkLimit((int) config.getNumber("DEFAULT_NETWORK_THREAD", 4));
        // AQuery 0.25.9 has no bitmap network limit: AjaxCallback.setBitmapNetworkLimit((int) config.getNumber("DEFAULT_BITMAP_THREAD", 0));

        // 超时参数 - 网络连接参数
        AjaxCallback.setTimeout((int) config.getNumber("DEFAULT_NETWORK_TIMEOUT", 30000));
        // The thread count (default 4) and timeout (default 30000) are read as numbers and cast to
        // int.
        AjaxCallback.setGZip(config.getBoolean("DEFAULT_NETWORK_GZIP", true));
    }

    protected void setupMemoryCacheParameter(ConfigUtil config)
    {
        Log.i(TAG, "setupMemoryCacheParameter()");

        // 内存缓存设定
        BitmapAjaxCallback.setIconCacheLimit((int) config.getNumber("DEFAULT_MEMCACHE_ICON", 20));
        BitmapAjaxCallback.setCacheLimit((int) config.getNumber("DEFAULT_MEMCACHE_IMAGE", 20));
        BitmapAjaxCallback.setPixelLimit((int) config.getNumber("DEFAULT_MEMCACHE_IMAGESIZE", 160000));	// 400x400
        // The default of 4,000,000 divided by 4 gives 1,000,000 pixels, which is about 4 MB at 4
        // bytes per pixel.
        BitmapAjaxCallback.setMaxPixelLimit((int) config.getNumber("DEFAULT_MEMCACHE_SIZE", 4000000) / 4);	// 最大4M - 因为有ARGB 4字节，所以要除以4
    }

    /**
     * 设定文件缓存参数
     */
    protected void setupFileCacheParameter(ConfigUtil config)
    {
        Log.i(TAG, "setupFileCacheParameter()");

        // 定义SYSTEM_CACHE变量指向缓存根目录
        Context context = AQUtility.getContext();
        // These cache roots are published as system properties before the cache path is read from
        // config, whose default starts with the {SYSTEM_CACHE} placeholder; a missing external
        // cache or SD card gives an empty string.
        System.setProperty("SYSTEM_CACHE", context.getCacheDir().getAbsolutePath());
        System.setProperty("EXTERNAL_CACHE", (context.getExternalCacheDir() != null) ? context.getExternalCacheDir().getAbsolutePath() : "");
        System.setProperty("EXTERNAL_ROOT", SystemInfoUtil.getExternalStorageDirectory());
        System.setProperty("SDCARD_ROOT", SystemInfoUtil.isSdCardAvailable() ? SystemInfoUtil.getSdCardDirectory() : "");

        // 设定文件缓存目录
        File fileCacheDir = new File(config.getProperty("DEFAULT_FILECACHE_DIR", "{SYSTEM_CACHE}/aquery"));
        AQUtility.setCacheDir(fileCacheDir);
        if (!fileCacheDir.exists())
        {
            AQUtility.setCacheDir(null);
        }

        // 读取缓存上限与裁剪目标，并检测缓存目录的剩余容量
        fileCacheTriggerSize = config.getNumber("DEFAULT_FILECACHE_MAX", fileCacheTriggerSize);
        fileCacheTargetSize = config.getNumber("DEFAULT_FILECACHE_SIZE", fileCacheTargetSize);
        // A target that is zero or less, or above the trigger, falls back to half the trigger: a
        // 10,000,000 trigger with a 12,000,000 target gives 5,000,000.
        if (fileCacheTargetSize <= 0 || fileCacheTargetSize > fileCacheTriggerSize)
        {
            fileCacheTargetSize = fileCacheTriggerSize / 2;
        }
        fileCacheDir = AQUtility.getCacheDir(context);
        StatFs fsInfo = new StatFs(fileCacheDir.getAbsolutePath());
        // The cast to long comes before the multiply, because 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000, which would overflow an int.
        long available = (long)fsInfo.getAvailableBlocks() * fsInfo.getBlockSize();
        // Low space only shows a long toast; startup carries on either way.
        if (available < fileCacheTargetSize)
        {
            String sizeText = FormatUtil.formatLength(available, 1);
            String warningText = FormatUtil.formatLength(fileCacheTargetSize, 1);
            String text = "警告：缓存空间低于程序要求！\n需要：" + warningText + "，剩余:" + sizeText;
            Toast.makeText(AQUtility.getContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    protected void setupDatabaseParameter(ConfigUtil config)
    {
        Log.i(TAG, "setupDatabaseParameter()");

        // 初始化数据库缺省资源配置
        String databaseName = config.getProperty("DATABASE_NAME");
        // The database version defaults to 1 when it is not configured.
        int databaseVersion = (int)config.getNumber("DATABASE_VERSION", 1);

        String databaseConfig = config.getProperty("DATABASE_CONFIG");
        DatabaseHelper.setDatabaseParameter(databaseName, databaseVersion, databaseConfig);
    }


    @Override
    public void onCreate()
    {
        super.onCreate();

        // 设定上下文
        AQUtility.setContext(this);

        // 根据不同环境，调整内存与缓存设定
        setupNetworkParameter(ConfigUtil.getInstance());
        setupMemoryCacheParameter(ConfigUtil.getInstance());
        setupFileCacheParameter(ConfigUtil.getInstance());

        // 延迟5分钟再做缓存裁剪操作
        AQUtility.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanFileCacheAsync();
            }
        }, (5 * 60 * 1000));
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        BitmapAjaxCallback.clearCache(); //仅图片清理
    }
}
