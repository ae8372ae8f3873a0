/*
 * Writes cached bitmaps to image files on one background HandlerThread. saveImage posts a message;
 * handleMessage then runs saveBitmap on that thread, which picks the SD card or internal target
 * from CacheImage.isSdcard. Before writing, the target's free space and entry count are checked;
 * when either limit is exceeded, the whole cache directory is deleted and the image is not
 * written. The thread and handler are lazily created static singletons from getInstance, and
 * stopImageIO tears both down so the next getInstance starts fresh.
 */
package com.norvelin.core.imagecache;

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

@SuppressLint("NewApi")
public class ImageIOThread extends Handler {
	private static final String THREAD_NAME = "ImageIOThread";
	public static final int MSG_SAVE_BITMAP = 0;
	private static HandlerThread mCacheThread;
	private static ImageIOThread mImageIOThread;
	private static String mImagePath;
	private static final String SUFFIX_PNG = ".png";
	private static final String SUFFIX_JPG = ".jpg";
	private static final String SUFFIX_JPEG = ".jpeg";

	/**
	 * @param looper
	 */
	private ImageIOThread(Looper looper) {
		super(looper);
		// The cache root is stored in a static field. The SD card delete method clears this
		// directory.
		mImagePath = BaoConfig.getImageCachePath();
	}

	/**
	 * @return
	 * @throws SdCardNotAvailableException
	 */
	public static ImageIOThread getInstance()
			throws SdCardNotAvailableException {
		// The thread must be started before getLooper is called; HandlerThread.getLooper returns
		// null for a thread that was never started.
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
		try {
			saveBitmap((CacheImage) msg.obj);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopImageIO() {
		// Queued saves are dropped first, so none of them runs after quit is requested.
		removeCallbacksAndMessages(null);
		try {
			if (mCacheThread != null) {
				mCacheThread.quit();
				// join blocks until the worker thread has fully ended, so no save is still in
				// progress when the static fields are cleared.
				mCacheThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Clearing both statics makes the next getInstance create a new thread and handler.
		mCacheThread = null;
		mImageIOThread = null;
	}

	/**
	 * 向发送存储图片请求
	 * 
	 * @param image
	 *            图片资源
	 */
	public void saveImage(CacheImage image) {
		// A null image is ignored and nothing is queued.
		if (image != null) {
			Message msg = obtainMessage(MSG_SAVE_BITMAP);
			msg.obj = image;
			sendMessage(msg);
		}
	}

	/**
	 * 保存图片
	 * 
	 * @param image
	 *            图片对象
	 * @throws IOException
	 */

	private void saveToSdcard(CacheImage image) throws IOException {
		FileOutputStream fos = null;

		// When space is short, the entire SD cache directory is deleted asynchronously and this
		// image is not saved or recycled.
		if (!isSDCardSpaceEnough()) {
			deleteAllSDCardImage();
			return;
		}

		String imageName = image.fileName;
		Bitmap imageBitmap = image.imageBitmap;
		// No file is written when the name or bitmap is missing, or the bitmap was already
		// recycled.
		if (imageName == null || imageBitmap == null || imageBitmap.isRecycled()) {
			return;
		}
		File path = new File(image.filePath);
		if (!path.exists()) {
			path.mkdirs();
		}
		File fileImage = new File(image.filePath, imageName);
		// An existing file is never overwritten, and names without a .jpg, .jpeg or .png suffix
		// are not written; both cases go to the else branch, which may still recycle the bitmap.
		if (!fileImage.exists() && (imageName.endsWith(SUFFIX_JPG)
				|| imageName.endsWith(SUFFIX_JPEG) || imageName.endsWith(SUFFIX_PNG))) {
			try {
				fos = new FileOutputStream(fileImage);
				if (imageName.endsWith(SUFFIX_JPG)
						|| imageName.endsWith(SUFFIX_JPEG)) {
					// The suffix picks the format, and quality 90 only affects JPEG, since PNG
					// output is lossless.
					imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				} else if (imageName.endsWith(SUFFIX_PNG)) {
					imageBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				// A write IOException clears the whole SD cache directory, while any other
				// exception deletes only this partly written file.
				deleteAllSDCardImage();
			} catch (Exception e) {
				e.printStackTrace();
				fileImage.delete();
			} finally {
				if (fos != null) {
					fos.flush();
					fos.close();
				}

				// The bitmap is recycled only after the write and only when the caller set
				// isNeedRecycle, so a bitmap that is still displayed must be passed with false.
				if (image.isNeedRecycle && imageBitmap != null
						&& !imageBitmap.isRecycled()) {
					imageBitmap.recycle();
				}
			}
		} else {
			if (image.isNeedRecycle && imageBitmap != null
					&& !imageBitmap.isRecycled()) {
				imageBitmap.recycle();
			}
		}
	}

	/**
	 * Same flow as saveToSdcard, but it targets the internal cache directory and its limits; an
	 * IOException here clears that directory without logging.
	 */
	private void saveToMemory(CacheImage image) throws IOException {
		FileOutputStream fos = null;
		if (!isMemorySpaceEnough()) {
			deleteAllMemoryImage();
			return;
		}
		String imageName = image.fileName;

		if (imageName == null) {
			return;
		}
		Bitmap imageBitmap = image.imageBitmap;
		if (imageBitmap == null || imageBitmap.isRecycled()) {
			return;
		}
		File path = new File(image.filePath);
		if (!path.exists()) {
			path.mkdirs();
		}
		File fileImage = new File(path, imageName);
		if (!fileImage.exists() && (imageName.endsWith(SUFFIX_JPG)
				|| imageName.endsWith(SUFFIX_JPEG) || imageName.endsWith(SUFFIX_PNG))) {

			try {
				fos = new FileOutputStream(fileImage);
				if (imageName.endsWith(SUFFIX_JPG)
						|| imageName.endsWith(SUFFIX_JPEG)) {
					imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				} else if (imageName.endsWith(SUFFIX_PNG)) {
					imageBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				}
			} catch (IOException e1) {
				deleteAllMemoryImage();
			} catch (Exception e) {
				e.printStackTrace();
				fileImage.delete();
			} finally {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (image.isNeedRecycle && imageBitmap != null
						&& !imageBitmap.isRecycled()) {
					imageBitmap.recycle();
				}
			}
		} else {
			if (image.isNeedRecycle && imageBitmap != null
					&& !imageBitmap.isRecycled()) {
				imageBitmap.recycle();
			}
		}
	}

	private void deleteAllSDCardImage() {
		FileUtils.deleteFileInThread(new File(mImagePath));
	}

	private void deleteAllMemoryImage() {
		FileUtils.deleteFileInThread(BaoConfig.getImgCacheMemoryFileInstance());
	}

	private void saveBitmap(CacheImage image) throws IOException {
		// Saving is skipped while a cache deletion is running, so new files are not written into a
		// directory that is being cleared.
		if (FileUtils.isDeleteing) {
			return;
		}
		if (image.isSdcard) {
			saveToSdcard(image);
		} else {
			saveToMemory(image);
		}

	}

	private boolean isMemorySpaceEnough() {
		int needCacheLength = 100 * 1024 * 1024;

		// Free space is measured on the /data partition and must exceed 100 MiB.
		String root = "/data";
		StatFs statFs = new StatFs(root);
		statFs.restat(root);
		// 剩余空间
		double availabelSize = (double) statFs.getAvailableBlocks()
				* statFs.getBlockSize();
		// The product is built in double, so it cannot overflow int. For example, 25600 blocks of
		// 4096 bytes give exactly 104857600, which is not greater than the limit, so the result is
		// false.
		if (availabelSize > needCacheLength && !isImgCountsOverFlow(false)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isSDCardSpaceEnough() {
		// The SD card must have more than 200 MiB free.
		int needCacheLength = 200 * 1024 * 1024;
		StatFs statFs;
		String root = Environment.getExternalStorageDirectory().toString();
		try {
			statFs = new StatFs(root);
			statFs.restat(root);
		} catch (IllegalArgumentException e) {
			// If StatFs cannot read the path, space counts as not enough, and saveToSdcard then
			// deletes the SD cache.
			return false;
		}

		// sd卡剩余空间
		double availabelSize = (double) statFs.getAvailableBlocks()
				* statFs.getBlockSize();

		// 缓存区域是否满
		if (availabelSize > needCacheLength && !isImgCountsOverFlow(true)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Counts entries in the cache directory; more than 3000 means overflow, and a missing
	 * directory means no overflow.
	 */
	private boolean isImgCountsOverFlow(boolean isSdcard) {
		File file;
		if (isSdcard) {
			file = BaoConfig.getImgCacheSDCardFileInstance();
		} else {
			file = BaoConfig.getImgCacheMemoryFileInstance();
		}
		if (file.exists() && file.isDirectory()) {
			String[] contents = file.list();
			if (contents != null && contents.length > 3000) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Plain value holder for one save request. filePath is the directory and fileName the file
	 * inside it, whose suffix decides the format.
	 */
	public static class CacheImage {
		Bitmap imageBitmap;
		String filePath;
		String fileName;
		boolean isSdcard = true;
		boolean isNeedRecycle = false;

		/**
		 * The four-argument form always targets the SD card.
		 */
		public CacheImage(Bitmap bitmap, String fp, String fn, boolean isRe) {
			this(bitmap, fp, fn, true, isRe);
		}

		public CacheImage(Bitmap bitmap, String fp, String fn, boolean isCard,
				boolean isRe) {
			imageBitmap = bitmap;
			filePath = fp;
			fileName = fn;
			isSdcard = isCard;
			isNeedRecycle = isRe;
		}
	}

}
