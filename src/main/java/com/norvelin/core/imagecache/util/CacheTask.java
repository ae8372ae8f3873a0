/*
 * Loads one image for one ImageView as a Runnable meant to run off the main thread. run checks
 * that the view's tag still equals the URL, then tries a file under the configured cache path,
 * then a file under the app's files directory, then an HTTP download. Each constructor tags the
 * view with the URL and derives the cache file name from it through changeFilePath. Before run,
 * callers must supply the Handler and the URL-to-WeakReference map, and also a Context when no SD
 * card path is set, because the lookups dereference them. Decoded bitmaps pass through the
 * optional clip listener, go into the map and are posted to the view through the Handler, and
 * downloads are queued for saving on the ImageIOThread.
 */
package com.norvelin.core.imagecache.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.norvelin.core.config.BaoConfig;
import com.norvelin.core.imagecache.ImageIOThread;
import com.norvelin.core.imagecache.ImageIOThread.CacheImage;
import com.norvelin.core.imagecache.TPManagerProtect.LoadImageCompleteHandlerListener;
import com.norvelin.core.imagecache.TPManagerProtect.LoadImageCompleteListener;
import com.norvelin.core.imagecache.TPManagerProtect.OnBitmapNeedClipListener;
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

/**
 * 缓存任务的封装
 */
@SuppressLint("NewApi")
public class CacheTask implements Runnable {
	// 判断该线程处于运行状态
	private boolean isRunning;
	// 任务线程的url（这个很重要，这个url是为了区分线程任务的唯一标识）
	private String mUrl;
	// 显示图片的view
	private ImageView mImageView;

	/**
	 * Supplied by setImageCache and required before run, since cacheToMemory dereferences it;
	 * values are weak so bitmaps can be reclaimed once nothing else references them.
	 */
	private HashMap<String, WeakReference<Bitmap>> mImageCache;
	// 关联的handler
	private Handler mHandler;
	// 图片填充用的
	private Bitmap mDefaultBitmap;
	// 文件保存路径相关
	private String mSdCardPath;
	private String mFilePath;
	/**
	 * Set in init only when changeFilePath yields a non-blank name, otherwise it stays null.
	 */
	private String mFileName;// 在手机内存中，文件是以md5为名

	/**
	 * Given to BitmapFactory as inSampleSize for downloads, so 2 decodes at half width and half
	 * height; from a compress argument only the first value is used.
	 */
	private int inSampleSize = 1;
	// 写入线程
	private ImageIOThread mIoThread;

	private Context mContext;
	private LoadImageCompleteListener loadImage;
	private OnBitmapNeedClipListener mOnBitmapNeedClipListener;
	/**
	 * Maximum age in milliseconds of the cache-path file before getFromSdcard deletes it; 0 or
	 * less turns the check off, and only the first constructor sets it.
	 */
	private long cachetime = 0L;
	private LoadImageCompleteHandlerListener loadImageHandler;

	public LoadImageCompleteHandlerListener getLoadImageHandler() {
		return loadImageHandler;
	}

	private static final String SPLIT_CHAR = "/";
	private static final String PREFIX = "http://";

	/**
	 * Tagging the view with the URL is what run and showBitmap later compare against, so a newer
	 * task for the same view retags it and this task's load is dropped.
	 */
	public CacheTask(String mUrl, Bitmap mDefaultBitmap, ImageView mImageView,
			LoadImageCompleteHandlerListener _loadImageHandler,
			OnBitmapNeedClipListener clip, long cachetime) {
		super();
		this.mUrl = mUrl;
		this.mDefaultBitmap = mDefaultBitmap;
		this.mImageView = mImageView;
		this.mImageView.setTag(mUrl);
		this.loadImageHandler = _loadImageHandler;
		this.mOnBitmapNeedClipListener = clip;
		this.cachetime = cachetime;
		init();
	}

	public CacheTask(String mUrl,
			Bitmap mDefaultBitmap,
			ImageView mImageView, LoadImageCompleteHandlerListener _loadImageHandler,
			OnBitmapNeedClipListener clip) {
		super();
		this.mUrl = mUrl;
		this.mDefaultBitmap = mDefaultBitmap;
		this.mImageView = mImageView;
		this.mImageView.setTag(mUrl);
		this.loadImageHandler = _loadImageHandler;
		this.mOnBitmapNeedClipListener = clip;
		init();
	}

	public CacheTask(String mUrl,
			Bitmap mDefaultBitmap,
			ImageView mImageView, LoadImageCompleteListener loadImage,
			OnBitmapNeedClipListener clip) {
		this.mUrl = mUrl;
		this.mDefaultBitmap = mDefaultBitmap;
		this.mImageView = mImageView;
		this.mImageView.setTag(mUrl);
		this.loadImage = loadImage;
		this.mOnBitmapNeedClipListener = clip;
		init();
	}

	public CacheTask(String mUrl,
			Bitmap mDefaultBitmap,
			ImageView mImageView, LoadImageCompleteListener loadImage,
			int... compress) {
		this.mUrl = mUrl;
		this.mDefaultBitmap = mDefaultBitmap;
		this.mImageView = mImageView;
		this.mImageView.setTag(mUrl);
		this.loadImage = loadImage;
		if (compress != null && compress.length > 0) {
			this.inSampleSize = compress[0];
		}
		init();
	}

	/**
	 * 构造函数
	 * @param mUrl
	 * @param mDefaultBitmap
	 * @param mImageView
	 * @param clip 切图回调
	 * @param compress 压缩比
	 */
	public CacheTask(String mUrl,
			ImageView mImageView,
			Bitmap mDefaultBitmap, OnBitmapNeedClipListener clip,
			int... compress) {
		this.mUrl = mUrl;
		this.mImageView = mImageView;
		this.mImageView.setTag(mUrl);
		this.mDefaultBitmap = mDefaultBitmap;
		this.mOnBitmapNeedClipListener = clip;
		if (compress != null && compress.length > 0) {
			this.inSampleSize = compress[0];
		}
		init();
	}

	/**
	 * 构造函数
	 * @param mUrl
	 * @param mDefaultBitmap
	 * @param mImageView
	 * @param compress 压缩比
	 */
	public CacheTask(String mUrl,
			ImageView mImageView,
			Bitmap mDefaultBitmap, int... compress) {
		this.mUrl = mUrl;
		this.mImageView = mImageView;
		this.mImageView.setTag(mUrl);
		this.mDefaultBitmap = mDefaultBitmap;
		if (compress != null && compress.length > 0) {
			this.inSampleSize = compress[0];
		}
		init();
	}

	/**
	 * getImageName returns the URL unchanged, so the file name is the hashed form that
	 * changeFilePath builds from the URL.
	 */
	private void init() {
		this.mFilePath = BaoConfig.getImageCachePath();
		String replace = changeFilePath(this.getImageName(mUrl));
		if(!StringUtils.isBlank(replace)){
			this.mFileName = replace;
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
		Object mImageViewTag = mImageView.getTag();
		// 只有当view的tag与本任务的url相同时才加载图片，否则丢弃此次任务
		if(mImageViewTag!=null&&(mImageViewTag==mUrl||mImageViewTag.equals(mUrl))){
			// isRunning is true only while this block executes, and isRunning() reports it.
			isRunning = true;
			// Each disk hit is clipped and stored in the memory map before it is shown.
			Bitmap bitmap = getFromSdcard();
			if (bitmap != null) {
				showBitmap(bitmap);
			} else {
				bitmap = getFromPhoneMemory();
				if (bitmap != null)
					showBitmap(bitmap);
				bitmap = getFromServer();// 从网络中获取图片
				if (bitmap != null) {
					// With a LoadImageCompleteListener, the downloaded bitmap goes to that
					// listener on the Handler's thread instead of straight to the view, followed
					// by the handler listener.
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
			isRunning = false;
		}

		
	}

	/**
	 * Re-encodes as JPEG, lowering quality by 10 per pass until the size in whole KB is at most
	 * 100, then decodes the result; the first loop pass repeats quality 100. For example, a 250 KB
	 * encoding tries 100, 100, 90, 80 and so on, stopping at the first size under 101 KB. A null
	 * input returns mDefaultBitmap.
	 */
	private Bitmap compressImageBySize(Bitmap bmp) {
		if (bmp != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int options = 100;
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			while (baos.toByteArray().length / 1024 > 100) {
				baos.reset();
				bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
				options -= 10;
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());
			return BitmapFactory.decodeStream(isBm, null, null);
		}
		return mDefaultBitmap;
	}

	/**
	 * 压缩图片，质量压缩，不改变bitmap的像素尺寸
	 * 
	 * @param bmp
	 * @return
	 */
	private Bitmap compressImageByQuality(Bitmap bmp) {
		// The result is a new decode, so the input bitmap is left untouched and is not recycled.
		final int options = 80;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.reset();
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}

	/**
	 * Used only when no SD card path is set: the file is mFilePath/mFileName resolved under the
	 * Context's files directory, so setContext is needed here. It returns null while
	 * FileUtils.isDeleteing is set.
	 */
	private Bitmap getFromPhoneMemory() {
		Bitmap bitmap = null;
		if(!FileUtils.isDeleteing){
			if(mSdCardPath==null){
				File file = new File(mContext.getFilesDir(), getFilePath()
						+ SPLIT_CHAR + getFileName());
				if (file.exists()) {
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inSampleSize = inSampleSize;
					bitmap = getBitmapByFdPath(file.getAbsolutePath());
					bitmap = clipBitmap(bitmap);
					cacheToMemory(getUrl(), bitmap);
				}
			}
		}
		return bitmap;
	}
	/**
	 * 从sd卡获取图片
	 * 
	 * @return
	 */
	private Bitmap getFromSdcard() {
		Bitmap bitmap = null;
		if(!FileUtils.isDeleteing){
			if(mSdCardPath!=null){
				/**
				 * 缓存时间控制：cachetime<=0 时不控制；超时则删除文件
				 */
				String fileString = getFilePath()+SPLIT_CHAR
				+ getFileName();
				// Here mFilePath is taken as a full path, unlike getFromPhoneMemory, which
				// resolves it under the files directory.
				File file = new File(fileString);
				if (file.exists()) {
					// Example with cachetime 60000: a file changed 90 s ago is 90000 ms old, so it
					// is deleted and null is returned, which sends run to the next source; if the
					// delete fails, the file is still read.
					if (cachetime <= 0
							|| (System.currentTimeMillis() - file.lastModified()) <= cachetime || !file.delete()	) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inSampleSize = inSampleSize;
						bitmap = getBitmapByFdPath(file.getAbsolutePath());
						bitmap = clipBitmap(bitmap);
						cacheToMemory(getUrl(), bitmap);
					}

				}
			}
		}
		return bitmap;
	}

	public void setIOThread(ImageIOThread mIoThread) {
		this.mIoThread = mIoThread;
	}

	/**
	 * Posts to mHandler, so setHandler must be called first; the view is updated on the Handler's
	 * thread.
	 */
	protected void showBitmap(final Bitmap bitmap) {
		// 利用post方法来达到显示图片的目的
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Object mImageViewTag = mImageView.getTag();
				// Checked again at display time because the view may have been retagged for
				// another URL after this task started; the handler listener is still notified in
				// that case.
				if (mImageViewTag != null && (mImageViewTag == mUrl || mImageViewTag.equals(mUrl))) {
					mImageView.setImageBitmap(bitmap);
				}
				if (loadImageHandler != null) {
					loadImageHandler.loadCompleteHandler(bitmap);
				}
				// Clears the placeholder reference once any bitmap has been posted.
				mDefaultBitmap = null;
			}
		});
	}

	/**
	 * 从服务器中获取图片
	 * 
	 * @return
	 */
	private Bitmap getFromServer() {
		InputStream is = null;
		Bitmap bm = null;
		DefaultHttpClient mHttpClient = null;
		try {
			// The URL is parsed by java.net.URL and converted to a URI; malformed input ends in
			// the catch blocks below, and null is returned.
			HttpGet request = new HttpGet(new URL(mUrl).toURI());
			mHttpClient = new DefaultHttpClient();

			HttpResponse response = mHttpClient.execute(request);
			HttpEntity entity = response.getEntity();
			
			// Buffers the whole response body in memory, so the decoder reads from a complete
			// stream.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

			is = bufHttpEntity.getContent();
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = inSampleSize;
			bm = BitmapFactory.decodeStream(is, null, option);

			// Releases the buffered entity after decoding; the stream is also closed in finally.
			bufHttpEntity.consumeContent();
			
			// When the result is not null, clipping has already queued the unclipped download for
			// saving.
			bm = clipBitmapFromServer(bm);
			if (bm != null) cacheToMemory(mUrl, bm);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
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
			if (mHttpClient != null) {
				// Each call creates its own client, so its connections are shut down here.
				mHttpClient.getConnectionManager().shutdown();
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
	 * Does nothing without a bitmap or an ImageIOThread; which CacheImage constructor is used
	 * depends on whether BaoConfig reports an SD path, and isNeedRecy is passed on in both cases.
	 */
	protected void cacheBitmap(Bitmap bitmap, boolean isNeedRecy) {
		if (bitmap != null) {
			if (mIoThread != null) {
				if (BaoConfig.getSDPath()!=null) {
					mIoThread
							.saveImage(new CacheImage(bitmap, mFilePath,
									mFileName, isNeedRecy));
				} else {
					mIoThread
							.saveImage(new CacheImage(bitmap, mFilePath,
									mFileName, false, isNeedRecy));
				}
			}
		}
	}

	/**
	 * Keeps the first bitmap stored for a URL; a later call for the same URL leaves the entry
	 * unchanged, even if its reference has been cleared.
	 */
	public void cacheToMemory(String mImageUrl, Bitmap bitmap) {
		// 缓存到内存中
		if (!mImageCache.containsKey(mImageUrl)) {
			mImageCache.put(mImageUrl, new WeakReference<Bitmap>(bitmap));
		}
	}

	/**
	 * @param bp
	 *            bitmap
	 * @return 返回回调之后的bitmap
	 */
	private Bitmap clipBitmapFromServer(Bitmap bp) {
		// Unlike clipBitmap, the input is queued for saving instead of being recycled, so the
		// saved file holds the unclipped image and every disk load clips it again. A listener that
		// returns null or a recycled bitmap throws a RuntimeException out of run.
		if (bp == null) {
			return null;
		} else {
			Bitmap mbp = null;
			if (mOnBitmapNeedClipListener != null) {
				mbp = mOnBitmapNeedClipListener.onClipBitmap(bp);
				if (mbp == null) {
					throw new RuntimeException(
							"clip bitmap lead to bitmap is null !");
				} else {
					if (mbp.isRecycled()) {
						throw new RuntimeException(
								"clip bitmap lead to bitmap is Recycled !");
					}
				}
				cacheBitmap(bp, true);
			} else {
				mbp = bp;
				cacheBitmap(bp, false);
			}
			return mbp;
		}

	}

	/**
	 * @param bp
	 *            bitmap
	 * @return 返回回调之后的bitmap
	 */
	private Bitmap clipBitmap(Bitmap bp) {
		// Once a listener returns a different bitmap, the input bitmap is recycled. The listener
		// must return an unrecycled bitmap, or an exception is thrown.
		if (bp == null || bp.isRecycled())
			return null;
		else {
			// Without a listener, the decoded bitmap is returned unchanged.
			Bitmap mbp = null;
			if (mOnBitmapNeedClipListener != null) {
				mbp = mOnBitmapNeedClipListener.onClipBitmap(bp);
				if (mbp == null) {
					throw new RuntimeException(
							"clip bitmap lead to bitmap is null !");
				} else {
					if (mbp.isRecycled()) {
						throw new RuntimeException(
								"clip bitmap lead to bitmap is Recycled !");
					}
				}
			}
			if (mbp == null) {
				mbp = bp;
			} else {
				// Recycles only when the listener returned a different object, so a listener that
				// returns its input keeps it alive.
				if (bp != mbp && !bp.isRecycled())
					bp.recycle();
			}
			return mbp;
		}

	}

	public String changeFilePath(String mFilename) {
		String newname = "";
		try {
			if (mFilename.startsWith(PREFIX))
				mFilename = mFilename.substring(PREFIX.length());
			int indexOf = mFilename.lastIndexOf(".");
			String substring = mFilename.substring(indexOf, mFilename.length());
			newname = MD5.toMd5(mFilename.substring(mFilename.indexOf(SPLIT_CHAR), mFilename.length()))
					+ substring;
		} catch (Exception e) {
			newname = mFilename;
		}
		return newname;
	}
	
	/**
	 * Decodes through the file descriptor with purgeable, input-shareable options and a 32 KB
	 * decode buffer. It returns null if the file cannot be opened or decoded, and the stream is
	 * closed whenever it was opened.
	 */
	private Bitmap getBitmapByFdPath(String absolutePath){
		BitmapFactory.Options bfOptions=new BitmapFactory.Options();
		bfOptions.inDither=false;
		bfOptions.inPurgeable=true;
		bfOptions.inInputShareable=true;
		bfOptions.inTempStorage=new byte[32 * 1024]; 
		Bitmap bm = null;
		File file = new File(absolutePath);
			
		FileInputStream fs=null;
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
			
		try {
			if(fs!=null)
				bm=BitmapFactory.decodeFileDescriptor(fs.getFD(), null,bfOptions);
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(fs!=null)
			try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}	
		return bm;
	}

	/**
	 * Returns the URL itself, which init passes to changeFilePath.
	 */
	public String getImageName(String mUrl2) {
		return mUrl2;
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
	 * Only null versus non-null matters: any non-null value switches lookups from
	 * getFromPhoneMemory to getFromSdcard.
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

	public OnBitmapNeedClipListener getOnBitmapNeedClipListener() {
		return mOnBitmapNeedClipListener;
	}

	public void setOnBitmapNeedClipListener(
			OnBitmapNeedClipListener mOnBitmapNeedClipListener) {
		this.mOnBitmapNeedClipListener = mOnBitmapNeedClipListener;
	}

}
