/*
 * Writes bitmaps to cache files on one background HandlerThread. Callers get the shared handler
 * through getInstance, which starts the thread on first use, and queue a CacheImage with
 * saveImage. handleMessage then passes it on the looper thread to saveBitmap, which picks the
 * external-storage path or the /data path by isSdcard. Each path first checks free space and file
 * count; if a limit is exceeded, it clears the whole cache directory and writes nothing.
 * stopImageIO drops pending saves, ends the looper and nulls both statics, so the next getInstance
 * builds a fresh thread.
 */
package com.norvelin.core.imagecache.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.norvelin.core.config.BaoConfig;
import com.norvelin.core.error.SdCardNotAvailableException;
import com.norvelin.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 核心图片IO线程，用于将imageview里的图片文件，在线程中保存图片文件,并进行清理操作
 */
@SuppressLint("NewApi")
public class ImageIOThread extends Handler {
    /**
     * handleMessage does not check what, so every message it receives is handled as a save
     * request.
     */
    public static final int MSG_SAVE_BITMAP = 0;// 将图片保存到缓存
    /**
     * Created lazily by getInstance and set back to null by stopImageIO, together with
     * mImageIOThread.
     */
    private static HandlerThread mCacheThread;
    private static ImageIOThread mImageIOThread;

    /**
     * Static, and overwritten by every constructor call; only deleteAllSDCardImage reads it, as
     * the directory to clear.
     */
    private static String mImagePath;
    private static final String SUFFIX_PNG = ".png";
    private static final String SUFFIX_JPG = ".jpg";
    private static final String SUFFIX_JPEG = ".jpeg";

    private static final String THREAD_NAME = "ImageIOThread";

    /**
     * Travels as msg.obj and is read only on the IO thread. When isNeedRecycle is true, the bitmap
     * may be recycled after the save attempt, so the caller must not draw it afterwards.
     */
    public static class CacheImage {
        Bitmap imageBitmap;
        String filePath;
        String fileName;
        boolean isSdcard = true;
        boolean isNeedRecycle = false;

        public CacheImage(Bitmap bitmap, String filePath, String fileName,
                          boolean isNeedRecycle) {
            // This overload always targets external storage.
            this(bitmap, filePath, fileName, true, isNeedRecycle);
        }

        public CacheImage(Bitmap bitmap, String filePath, String fileName,
                          boolean isSdcard, boolean isNeedRecycle) {
            this.imageBitmap = bitmap;
            this.filePath = filePath;
            this.fileName = fileName;
            this.isSdcard = isSdcard;
            this.isNeedRecycle = isNeedRecycle;
        }
    }

    private ImageIOThread(Looper looper) {
        super(looper);
        mImagePath = BaoConfig.getImageCachePath();
    }

    /**
     * HandlerThread.getLooper blocks until the new thread has prepared its looper, so the handler
     * is always bound to a live looper.
     */
    public static ImageIOThread getInstance() throws
            SdCardNotAvailableException {
        if (mCacheThread == null) {
            mCacheThread = new HandlerThread(THREAD_NAME);
            mCacheThread.start();
        }
        if (mImageIOThread == null) {
            mImageIOThread = new ImageIOThread(mCacheThread.getLooper());
        }
        return mImageIOThread;
    }

    @Override
    public void handleMessage(Message msg) {
        // An IOException thrown by flush or close in the save paths is printed and swallowed here,
        // so the looper keeps serving later messages.
        try {
            switch (msg.what) {
                default:
                    saveBitmap((CacheImage) msg.obj);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopImageIO() {
        // Drops every queued save that has not started, so those images are never written.
        this.removeCallbacksAndMessages(null);
        try {
            if (mCacheThread != null) {
                // 先结束消息循环，否则join会一直阻塞
                mCacheThread.quit();
                // join can return only because quit has ended the loop; it waits for any save
                // already in progress to finish.
                mCacheThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The statics are cleared even if the join was interrupted.
        mCacheThread = null;
        mImageIOThread = null;
    }

    /**
     * 保存图片到缓存
     *
     * @param cacheImage
     */
    public void saveImage(CacheImage cacheImage) {
        // A null request is ignored. Otherwise the call returns at once, and requests are written
        // one at a time in the order they were sent.
        if (cacheImage != null) {
            Message msg = obtainMessage(MSG_SAVE_BITMAP);
            msg.obj = cacheImage;
            sendMessage(msg);
        }
    }

    /**
     * 保存文件到SD卡并进行相关操作
     *
     * @param cacheImage
     * @throws IOException
     */
    private void saveToSdcard(CacheImage cacheImage) throws IOException {
        // 保存到sdcard，同时删除多余的部分
        if (!isSDCardSpaceEnough()) {
            // sdcard空间小于200M，或者图片数量大于3000张，现将所有图片进行清除
            deleteAllSDCardImage();
        } else {
            // A null file name, or a null or recycled bitmap, returns before the recycle step
            // below.
            String imageFileName = cacheImage.fileName;
            if (imageFileName == null) {
                // 如果文件名为空，则返回
                return;
            }

            Bitmap imageBitmap = cacheImage.imageBitmap;

            if (imageBitmap == null || imageBitmap.isRecycled()) {
                // 如果图片文件为空，则返回
                return;
            }
            // 如果路径文件夹不存在,创建文件夹
            File file = new File(cacheImage.filePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            // 创建图片文件
            File fileName = new File(cacheImage.filePath,
                    imageFileName);

            // A file is written only if it does not already exist and its name ends with one of
            // the three lower-case suffixes. For example, "a.jpg" is written, but "a.JPG",
            // "a.webp" or an existing "a.png" is skipped.
            if (!fileName.exists() && (imageFileName.endsWith(SUFFIX_JPG)
                    || imageFileName.endsWith(SUFFIX_JPEG)
                    || imageFileName.endsWith(SUFFIX_PNG))) {
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(fileName);
                    if (imageFileName.endsWith(SUFFIX_JPG)
                            || imageFileName.endsWith(SUFFIX_JPEG)) {// 保存jpg格式
                        // Quality 90 affects only JPEG; PNG is lossless, so the same argument does
                        // not change its output.
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                                fOut);
                    } else if (imageFileName.endsWith(SUFFIX_PNG)) {// 保存png格式
                        imageBitmap.compress(Bitmap.CompressFormat.PNG, 90,
                                fOut);
                    }
                } catch (IOException e) {
                    // An IOException, such as failing to open the stream, clears the entire cache
                    // directory. Any other exception deletes only this partly written file.
                    e.printStackTrace();
                    // 保存图片失败时删除sdcard中所有图片
                    deleteAllSDCardImage();
                } catch (Exception e) {
                    e.printStackTrace();
                    fileName.delete();
                } finally {
                    // 关闭流
                    if (fOut != null) {
                        // An IOException from flush or close propagates to handleMessage, and the
                        // recycle below is then skipped.
                        fOut.flush();
                        fOut.close();
                    }
                    // 回收bitmap
                    if (cacheImage.isNeedRecycle && imageBitmap != null
                            && !imageBitmap.isRecycled()) {
                        imageBitmap.recycle();
                    }
                }
            } else {
                // On the skip branch the bitmap is still recycled when requested, so the flag also
                // applies when nothing is written.
                if (cacheImage.isNeedRecycle && imageBitmap != null
                        && !imageBitmap.isRecycled()) {
                    imageBitmap.recycle();
                }
            }
        }
    }

    /**
     * 保存文件到Memory并进行相关操作
     *
     * @param cacheImage
     * @throws IOException
     */
    private void saveToMemory(CacheImage cacheImage) throws IOException {
        // 保存到memory，同时删除多余的部分
        if (!isMemorySpaceEnough()) {
            // memory空间小于100M，或者图片数量大于3000张，现将所有图片进行清除
            deleteAllMemoryImage();
        } else {
            // Same steps as saveToSdcard, but for the internal cache directory. A failed stream
            // open clears that directory through deleteAllMemoryImage, without printing the trace.
            String imageFileName = cacheImage.fileName;
            if (imageFileName == null) {
                // 如果文件名为空，则返回
                return;
            }

            Bitmap imageBitmap = cacheImage.imageBitmap;

            if (imageBitmap == null || imageBitmap.isRecycled()) {
                // 如果图片文件为空，则返回
                return;
            }
            // 如果路径文件夹不存在,创建文件夹
            File file = new File(cacheImage.filePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            // 创建图片文件
            File fileName = new File(file,
                    imageFileName);
            if (!fileName.exists() && (imageFileName.endsWith(SUFFIX_JPG)
                    || imageFileName.endsWith(SUFFIX_JPEG)
                    || imageFileName.endsWith(SUFFIX_PNG))) {
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(fileName);
                    if (imageFileName.endsWith(SUFFIX_JPG)
                            || imageFileName.endsWith(SUFFIX_JPEG)) {// 保存jpg格式
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                                fOut);
                    } else if (imageFileName.endsWith(SUFFIX_PNG)) {// 保存png格式
                        imageBitmap.compress(Bitmap.CompressFormat.PNG, 90,
                                fOut);
                    }
                } catch (IOException e) {
                    // 保存图片失败时删除memory中所有图片
                    deleteAllMemoryImage();
                } catch (Exception e) {
                    e.printStackTrace();
                    fileName.delete();
                } finally {
                    // 关闭流
                    if (fOut != null) {
                        fOut.flush();
                        fOut.close();
                    }
                    // 回收bitmap
                    if (cacheImage.isNeedRecycle && imageBitmap != null
                            && !imageBitmap.isRecycled()) {
                        imageBitmap.recycle();
                    }
                }
            } else {
                if (cacheImage.isNeedRecycle && imageBitmap != null
                        && !imageBitmap.isRecycled()) {
                    imageBitmap.recycle();
                }
            }
        }
    }

    private void deleteAllSDCardImage() {
        FileUtils.deleteFileInThread(new File(mImagePath));
    }

    private void deleteAllMemoryImage() {
        FileUtils.deleteFileInThread(BaoConfig.getImgCacheMemoryFileInstance());
    }

    private void saveBitmap(CacheImage cacheImage) throws IOException {

        // While FileUtils.isDeleteing is set, the request is dropped entirely: nothing is written
        // and the bitmap is not recycled.
        if (FileUtils.isDeleteing) {
            return;
        }

        if (cacheImage.isSdcard) {
            saveToSdcard(cacheImage);
        } else {
            saveToMemory(cacheImage);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isMemorySpaceEnough() {
        String path = "/data";
        StatFs stat = new StatFs(path);
        stat.restat(path);
        // The value is free bytes, not megabytes. The int block counts are cast to double so that
        // their product cannot overflow.
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
                .getBlockSize());// 剩余空间大于100M
        // The limit 104857600 is 100 × 1024 × 1024 bytes. For example, 20000 free blocks × 4096 =
        // 81,920,000 bytes, which fails the check and clears the cache.
        return sdFreeMB > 104857600 && !isImgCountsOverFlow(false);
    }

    @SuppressWarnings("deprecation")
    private boolean isSDCardSpaceEnough() {
        double sdFreeMB = 0;
        // StatFs throws IllegalArgumentException for an unusable path. Returning false then makes
        // saveToSdcard clear the cache instead of writing.
        String path = Environment.getExternalStorageDirectory().toString();
        StatFs stat;
        try {
            stat = new StatFs(path);
            stat.restat(path);
            sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
                    .getBlockSize());// 剩余空间大于200M
        } catch (IllegalArgumentException e) {
            return false;
        }

        // The limit 209715200 is 200 × 1024 × 1024 bytes, and the file count must also be within
        // bounds.
        return sdFreeMB > 209715200 && !isImgCountsOverFlow(true);
    }

    /**
     * Returns true only when the directory exists and lists more than 3000 entries, subdirectories
     * included: 3000 gives false and 3001 gives true. A missing directory or a null list counts as
     * not full.
     */
    private boolean isImgCountsOverFlow(boolean isSdcard) {
        File fm = null;
        if (isSdcard) {
            fm = BaoConfig.getImgCacheSDCardFileInstance();
        } else {
            fm = BaoConfig.getImgCacheMemoryFileInstance();
        }
        if (!fm.exists() || !fm.isDirectory()) {
            return false;
        }

        String[] files = fm.list();
        if (files != null && files.length > 3000) {
            return true;
        }
        return false;
    }
}
