/*
 * Loads one image into an ImageView on a worker thread, trying three sources in turn. It first
 * reads a cached file on the SD card when an SD path was set, or a file under the context files
 * directory when none was set. If no card file was found, it downloads the URL over HTTP. Each
 * decoded bitmap passes through an optional clip listener, goes into a shared map of weak
 * references, and is posted to the view through mHandler. Downloaded originals are queued to
 * ImageIOThread under a hashed file name. The constructors set none of the handler, the map, the
 * context or the IO thread, so the caller must set them before run.
 */
package com.norvelin.core.imagecache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.norvelin.core.config.BaoConfig;
import com.norvelin.utils.FileUtils;
import com.norvelin.utils.MD5;
import com.norvelin.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("NewApi")
public class CacheTask implements Runnable {
	private Bitmap mDefaultBitmap;
	private String mUrl;
	private ImageView mImageView;
	private Handler mHandler;
	private String mFilePath;
	private String mFileName;
	private String mSdCardPath;
	private int inSampleSize = 1;
	private Context mContext;
	private HashMap<String, WeakReference<Bitmap>> mImageCache;
	private boolean isRunning;
	private ImageIOThread mIoThread;
	private static final String PREFIX = "http://";
	// 截取缓存图片名称时使用的分隔符
	private static final String SPLIT_CHAR = "/";
	// sd卡缓存有效时长，大于0时超时的缓存文件会被删除
	private long cachetime = 0;
 
	/**
	 * loadImage takes over display of server results, loadImageHandler is told after each posted
	 * display, and the clip listener transforms each decoded bitmap.
	 */
	private TPManagerProtect.LoadImageCompleteListener loadImage;
	private TPManagerProtect.LoadImageCompleteHandlerListener loadImageHandler;
	private TPManagerProtect.OnBitmapNeedClipListener mOnBitmapNeedClipListener;

	public CacheTask(String url, ImageView imageView, Bitmap defaultBitmap,
			int... inSampleSize) {
		mUrl = url;
		mImageView = imageView;
		// The URL is stored as the view's tag so run and showBitmap can tell if the view was
		// rebound to another URL meanwhile.
		mImageView.setTag(mUrl);
		mDefaultBitmap = defaultBitmap;
		// Only the first vararg is used; with none given, the default of 1 stays.
		if (inSampleSize != null && inSampleSize.length > 0) {
			this.inSampleSize = inSampleSize[0];
		}
		init();
	}

	public CacheTask(String url, ImageView imageView, Bitmap defaultBitmap,
			TPManagerProtect.OnBitmapNeedClipListener mOnBitmapNeedClipListener,
			int... inSampleSize) {
		mUrl = url;
		mImageView = imageView;
		mImageView.setTag(mUrl);
		mDefaultBitmap = defaultBitmap;
		this.mOnBitmapNeedClipListener = mOnBitmapNeedClipListener;
		if (inSampleSize != null && inSampleSize.length > 0) {
			this.inSampleSize = inSampleSize[0];
		}
		init();
	}

	public CacheTask(String url, Bitmap defaultBitmap, ImageView imageView,
			TPManagerProtect.LoadImageCompleteListener loadImage, int... inSampleSize) {
		mUrl = url;
		mDefaultBitmap = defaultBitmap;
		mImageView = imageView;
		mImageView.setTag(mUrl);
		this.loadImage = loadImage;
		if (inSampleSize != null && inSampleSize.length > 0) {
			this.inSampleSize = inSampleSize[0];
		}
		init();
	}

	public CacheTask(String url, Bitmap defaultBitmap, ImageView imageView,
			TPManagerProtect.LoadImageCompleteListener loadImage,
			TPManagerProtect.OnBitmapNeedClipListener mOnBitmapNeedClipListener) {
		mUrl = url;
		mDefaultBitmap = defaultBitmap;
		mImageView = imageView;
		mImageView.setTag(mUrl);
		this.loadImage = loadImage;
		this.mOnBitmapNeedClipListener = mOnBitmapNeedClipListener;
		init();
	}

	public CacheTask(String url, Bitmap defaultBitmap, ImageView imageView,
			TPManagerProtect.LoadImageCompleteHandlerListener loadImageHandler,
			TPManagerProtect.OnBitmapNeedClipListener mOnBitmapNeedClipListener) {
		mUrl = url;
		mDefaultBitmap = defaultBitmap;
		mImageView = imageView;
		mImageView.setTag(mUrl);
		this.loadImageHandler = loadImageHandler;
		this.mOnBitmapNeedClipListener = mOnBitmapNeedClipListener;
		init();
	}

	public CacheTask(String url, Bitmap defaultBitmap, ImageView imageView,
			TPManagerProtect.LoadImageCompleteHandlerListener loadImageHandler,
			TPManagerProtect.OnBitmapNeedClipListener mOnBitmapNeedClipListener, long cachetime) {
		mUrl = url;
		mDefaultBitmap = defaultBitmap;
		mImageView = imageView;
		mImageView.setTag(mUrl);
		this.loadImageHandler = loadImageHandler;
		this.mOnBitmapNeedClipListener = mOnBitmapNeedClipListener;
		// Milliseconds, compared with the cache file's last-modified time; 0 or less turns expiry
		// off.
		this.cachetime = cachetime;
		init();
	}

	public TPManagerProtect.LoadImageCompleteHandlerListener getLoadImageHandler() {
		return loadImageHandler;
	}

	private void init() {
		mFilePath = BaoConfig.getImageCachePath();
		// The file name comes from the URL via getImageName and changeFilePath; a blank result
		// leaves mFileName null.
		String fileName = changeFilePath(getImageName(mUrl));
		if (!StringUtils.isBlank(fileName)) {
			mFileName = fileName;
		}
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public void setImageView(ImageView mImageView) {
		this.mImageView = mImageView;
	}

	public Bitmap getDefaultBitmap() {
		return mDefaultBitmap;
	}

	public void setDefaultBitmap(Bitmap mDefaultBitmap) {
		this.mDefaultBitmap = mDefaultBitmap;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public int getInSampleSize() {
		return inSampleSize;
	}

	public void setInSampleSize(int inSampleSize) {
		this.inSampleSize = inSampleSize;
	}

	@Override
	public void run() {
		Object view = mImageView.getTag();
		// The task does nothing if the view now carries a different URL; the identity test is
		// checked first, then equals.
		if (view != null && (view == mUrl || view.equals(mUrl))) {
			isRunning = true;
			try {

			Bitmap bitmap = getFromSdcard();
			if (bitmap != null) {
				showBitmap(bitmap);
			} else {
				bitmap = getFromPhoneMemory();
				if (bitmap != null) {
					showBitmap(bitmap);
				}
				// The server fetch follows whenever the SD branch found nothing, so a phone-memory
				// hit is shown first and then replaced by the download if that succeeds.
				bitmap = getFromServer();
				if (bitmap != null) {
					// With loadImage set, the download is not painted here; the callback gets it
					// on the handler thread, followed by loadImageHandler if present.
					if (loadImage != null) {
						final Bitmap loadBitmap = bitmap;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								loadImage.loadComplete(loadBitmap, mUrl);
								if (loadImageHandler != null) {
									loadImageHandler
											.loadCompleteHandler(loadBitmap);
								}
							}
						});
					} else {
						showBitmap(bitmap);
					}
				}
			}
			} finally {
				// Cleared in finally, so it resets even when a clip listener's RuntimeException
				// escapes.
				isRunning = false;
			}
		}
	}

	private Bitmap compressImageBySize(Bitmap bmp) {
		if (bmp != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int options = 100;
			while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
				baos.reset();// 重置baos即清空baos
				bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;// 每次都减少10
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
			bmp = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		} else {
			return mDefaultBitmap;
		}
		return bmp;
	}

	/**
	 * One JPEG round trip at fixed quality 80: the input is left unchanged and a newly decoded
	 * bitmap is returned.
	 */
	private Bitmap compressImageByQuality(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		baos.reset();// 重置baos即清空baos
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}

	private Bitmap getFromPhoneMemory() {
		Bitmap bitmap = null;

		// Reads only when no SD path was set and FileUtils.isDeleteing is false; mContext must
		// have been set.
		if (!FileUtils.isDeleteing && null == mSdCardPath) {
			// File(parent, child) resolves the cache path under the context's files directory.
			File file = new File(mContext.getFilesDir(), getFilePath()
					+ "/" + getFileName());
			if (file.exists()) {
				BitmapFactory.Options bfOptions = new BitmapFactory.Options();
				bfOptions.inSampleSize = inSampleSize;
				Bitmap bm = getBitmapByFdPath(file.getAbsolutePath());
				bitmap = clipBitmap(bm);

				// Stores the clipped bitmap under the URL in the shared map.
				cacheToMemory(getUrl(), bitmap);
			}
		}

		return bitmap;
	}

	private Bitmap getFromSdcard() {
		Bitmap bitmap = null;

		// mSdCardPath only selects this branch; the file itself is read from getFilePath().
		if (!FileUtils.isDeleteing && null != mSdCardPath) {
			String path = getFilePath() + "/"
					+ getFileName();
			File file = new File(path);
			if (file.exists()) {
				// With cachetime 60000, a file modified 90 s ago is deleted and null is returned,
				// so run moves on to memory and server; if the delete fails, the old file is still
				// decoded.
				if (cachetime > 0
						&& ((System.currentTimeMillis() - file.lastModified()) > cachetime)) {
					if (file.delete()) {
						return null;
					}
				}
				BitmapFactory.Options bfOptions = new BitmapFactory.Options();
				bfOptions.inSampleSize = inSampleSize;
				Bitmap bm = getBitmapByFdPath(file.getAbsolutePath());
				bitmap = clipBitmap(bm);

				cacheToMemory(getUrl(), bitmap);
			}
		}

		return bitmap;
	}

	public void setIOThread(ImageIOThread ioThread) {
		mIoThread = ioThread;
	}

	/**
	 * Runs on mHandler's thread and checks the tag there again, since the view may have been
	 * rebound during decoding. loadImageHandler is called even when the view was not painted, and
	 * the default bitmap is dropped after the first display.
	 */
	protected void showBitmap(final Bitmap bitmap) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Object view = mImageView.getTag();
				if (view != null && (view == mUrl || view.equals(mUrl))) {
					mImageView.setImageBitmap(bitmap);
				}
				if (loadImageHandler != null) {
					loadImageHandler.loadCompleteHandler(bitmap);
				}
				mDefaultBitmap = null;
			}

		});
	}

	/**
	 * Uses a new client per call and buffers the whole body before decoding. URL and network
	 * errors are printed and give null, and the connection manager is shut down in finally in
	 * every case.
	 */
	private Bitmap getFromServer() {
		Bitmap bm = null;
		InputStream is = null;
		DefaultHttpClient httpclient = null;

		try {
			// http get
			URL url = new URL(mUrl);
			HttpGet httpRequest = new HttpGet(url.toURI());
			httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			is = bufHttpEntity.getContent();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// For example, 2 decodes a 1000x800 image as 500x400.
			opts.inSampleSize = inSampleSize;
			bm = BitmapFactory.decodeStream(is, null, opts);
			bufHttpEntity.consumeContent();

			bm = clipBitmapFromServer(bm);

			// bm is null here only when decoding failed, because a null clip result throws
			// instead.
			if (bm != null) cacheToMemory(mUrl, bm);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		return bm;
	}

	public HashMap<String, WeakReference<Bitmap>> getImageCache() {
		return mImageCache;
	}

	public void setImageCache(
			HashMap<String, WeakReference<Bitmap>> mImageCache) {
		this.mImageCache = mImageCache;
	}

	/**
	 * 缓存图片到SD卡，无SD卡时缓存到手机内存
	 * 
	 * @param bitmap
	 *            图片bitmap
	 * @param isNeedRecy
	 *            保存后是否需要回收bitmap
	 */
	protected void cacheBitmap(Bitmap bitmap, boolean isNeedRecy) {
		// Nothing is saved until setIOThread has been called. With an external card mounted the
		// four-argument CacheImage is used, otherwise the five-argument form with an extra false.
		if (bitmap != null && null != mIoThread) {
			if (null != BaoConfig.getSDPath())
				mIoThread.saveImage(new ImageIOThread.CacheImage(bitmap, mFilePath, mFileName, isNeedRecy));
			else
				mIoThread.saveImage(new ImageIOThread.CacheImage(bitmap, mFilePath, mFileName, false, isNeedRecy));

		}
	}

	public void cacheToMemory(final String url, final Bitmap bp) {
		// The first bitmap stored for a URL stays; later loads of that URL do not replace it, even
		// after its weak reference has been cleared.
		if (!mImageCache.containsKey(url))
			mImageCache.put(url, new WeakReference<Bitmap>(bp));
	}

	/**
	 * The unclipped download is always queued for saving, with the recycle flag true only when a
	 * listener produced a separate bitmap to return. The listener must return a live bitmap, or a
	 * RuntimeException escapes run.
	 */
	private Bitmap clipBitmapFromServer(Bitmap bp) {
		Bitmap bitmap = null;
		if (bp == null) {
			return null;
		} else if (null != mOnBitmapNeedClipListener) {
			bitmap = mOnBitmapNeedClipListener.onClipBitmap(bp);
			if (bitmap == null) {
				throw new RuntimeException("clip bitmap lead to bitmap is null !");
			} else if (bitmap.isRecycled()) {
				throw new RuntimeException("clip bitmap lead to bitmap is Recycled !");
			}
			cacheBitmap(bp, true);
		} else {
			cacheBitmap(bp, false);
			bitmap = bp;
		}
		return bitmap;
	}

	/**
	 * Used for cached files: null or recycled input gives null. With a listener, the source is
	 * recycled after clipping and the clipped bitmap is returned; without one, the source is
	 * returned as is.
	 */
	private Bitmap clipBitmap(Bitmap bp) {
		Bitmap bitmap = null;
		if (bp == null || bp.isRecycled()) {
			return null;
		} else {
			if (null != mOnBitmapNeedClipListener) {
				bitmap = mOnBitmapNeedClipListener.onClipBitmap(bp);
				if (bitmap == null) {
					throw new RuntimeException("clip bitmap lead to bitmap is null !");
				} else if (bitmap.isRecycled()) {
					throw new RuntimeException("clip bitmap lead to bitmap is Recycled !");
				}
			}
			if (bitmap == null) {
				bitmap = bp;
			} else {
				if (bp != null && !bp.isRecycled()) {
					bp.recycle();
				}
			}
		}

		return bitmap;
	}

	/**
	 * 获取sd卡文件名
	 * 
	 * @param url
	 *            文件网络URL地址
	 * @return
	 */
	public String changeFilePath(String url) {
		String fileName;
		try {
			if (url.startsWith(PREFIX))
				url = url.substring(PREFIX.length());
			String fileType = url.substring(url.lastIndexOf("."), url.length());
			fileName = MD5.toMd5(url.substring(url.indexOf(SPLIT_CHAR), url.length()))
					+ fileType;
		} catch (Exception e) {
			fileName = url;
		}
		return fileName;
	}

	/**
	 * Decodes through the file descriptor with purgeable, input-shareable options and a 32 KB temp
	 * buffer, with no sample size set. A missing file or read error is printed and gives null, and
	 * the stream is closed in finally.
	 */
	private Bitmap getBitmapByFdPath(String path) {
		Bitmap bm = null;
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		bfOptions.inTempStorage = new byte[32 * 1024];
		File file = new File(path);
		FileInputStream fs = null;

		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			if (fs != null)
				bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bm;
	}

	/**
	 * Returns the URL unchanged; init passes this to changeFilePath, so overriding it changes the
	 * cache file name.
	 */
	public String getImageName(String mUrl) {
		return mUrl;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public String getmSdCardPath() {
		return mSdCardPath;
	}

	/**
	 * Non-null switches run to the SD card branch; the value itself is not used to build any path.
	 */
	public void setSdCardPath(String mSdCardPath) {
		this.mSdCardPath = mSdCardPath;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public TPManagerProtect.OnBitmapNeedClipListener getOnBitmapNeedClipListener() {
		return mOnBitmapNeedClipListener;
	}

	public void setOnBitmapNeedClipListener(
			TPManagerProtect.OnBitmapNeedClipListener mOnBitmapNeedClipListener) {
		this.mOnBitmapNeedClipListener = mOnBitmapNeedClipListener;
	}

}
