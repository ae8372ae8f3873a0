/*
 * Builds the app's file-system locations as text paths: a working root, then the app name, then a
 * fixed subfolder. The root is the external storage root while it is mounted, and the app's
 * private files directory otherwise. init sets the app name and creates the image cache and crash
 * log folders. Every path getter reads sAppName at call time, so init should run before the first
 * path is taken. The File objects in ImgCacheFileHolder are fixed once, when they are first
 * requested.
 */
package com.norvelin.core.config;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.norvelin.utils.ContextProvider;
import com.norvelin.utils.StringUtils;

import java.io.File;

public final class BaoConfig {

	public static int BAO_BASE_LOG_LEVEL = 4;

	private static final String COMPANY_PATH = "/NORVELIN/";

	public static final String BAO_DOWNLOAD_PICTURE_PATH = "/Pictures/";
	// 日志存放路径
	public static final String BAO_FILE_LOGGER_PATH = "/log/";
	
	public static final String BAO_CRASH_PATH = "/crashlog/";

	// sd卡最大缓存图片个数
	public static final int DEFAULT_SDCARD_MAX_IMG_COUNTS = 3000;

	// sd卡预留空间大小 单位字节
	public static final double DEFAULT_SDCARD_AVILABLE_SPACE = 200 * 1024 * 1024;

	// 手机内存最大缓存图片个数
	public static final int DEFAULT_MEMORY_MAX_IMG_COUNTS = 2000;

	// 手机内存预留空间大小 单位字节
	public static final double DEFAULT_MEMORY_AVILABLE_SPACE = 100 * 1024 * 1024;

	// 缓存图片的路径
	public static final String IMAGE_CACHE_DIR = "/.image/";

	// 缓存音频的路径
	public static final String AUDIO_CACHE_DIR = "/.audio/";

	// 压缩图片质量
	public static final int IMAGE_QUALITY = 90;
	// app名称
	private static String sAppName = "norvelin";

	/**
	 * 全局工作路径
	 */
	public static String sWorkingPath = null;

	/**
	 * Private so the class is only used through its static members.
	 */
	private BaoConfig() {
	}

	/**
	 * <p>
	 * 设置app名称并创建基础文件夹，appName为空时不做任何处理
	 * </p>
	 * 
	 * @param appName
	 *            application name
	 */
	public static void init(String appName) {
		// A blank name keeps the default "norvelin" and creates no directories.
		if (!StringUtils.equalsNull(appName)) {
			// The name must be stored before initAllDir runs, since each directory path it creates
			// embeds sAppName.
			sAppName = appName;
			initAllDir();
		}
	}

	/**
	 * 初始化基础文件夹
	 */
	private static void initAllDir() {
		String[] allDir = { getImageCachePath(), getCrashLogPath() };
		for (int i = 0; i < allDir.length; i++) {
			File dir = new File(allDir[i]);
			if (dir != null && !dir.exists()) {
				// mkdirs also creates missing parents, such as the app-name folder above .image.
				dir.mkdirs();
			}
		}
	}

	/**
	 * Holder class: both File fields are built the first time either getter touches it, with the
	 * app name and root in effect then, and never change afterwards.
	 */
	private static class ImgCacheFileHolder {
		private static File imgCacheSDCardFile = new File(BaoConfig.getImageCachePath());
		/**
		 * Always under the app files directory, whatever the external storage state.
		 */
		private static File imgCacheMemoryFile = new File(BaoConfig.getNoSdCardPath() + BaoConfig.IMAGE_CACHE_DIR);
	}

	public static File getImgCacheSDCardFileInstance() {
		return ImgCacheFileHolder.imgCacheSDCardFile;
	}

	public static File getImgCacheMemoryFileInstance() {
		return ImgCacheFileHolder.imgCacheMemoryFile;
	}

	/**
	 * 图片缓存路径
	 * 
	 * @return ../APPNAME/.image/
	 */
	public static String getImageCachePath() {
		return getGlobalWorkingPath() + sAppName + IMAGE_CACHE_DIR;
	}

	public static String getAudioCachePath() {
		return getGlobalWorkingPath() + sAppName + AUDIO_CACHE_DIR;
	}

	/**
	 * 崩溃日志路径
	 * 
	 * @return ../APPNAME/crashlog/
	 */
	public static String getCrashLogPath() {
		return getGlobalWorkingPath() + sAppName + BAO_CRASH_PATH;
	}

	/**
	 * 返回全局工作目录 如果SDcard不存在则使用应用程序的files目录
	 * 
	 * @return sd卡根目录 或 app files目录
	 */
	public static String getGlobalWorkingPath() {
		// A mounted external root is remembered here. The files-directory fallback is not stored,
		// so later calls check the mount state again and switch to external storage once it is
		// mounted.
		if (sWorkingPath == null) {
			String str = getSDPath();
			if (str == null) {
				return getNoSdCardPath();
			}
			sWorkingPath = str;
		}
		return sWorkingPath;
	}

	/**
	 * 判断是否存在sd卡，有则返回sd卡路径，否则返回null
	 * 
	 * @return /mnt/sdcard/ 或 null
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		// The trailing slash lets callers append the name directly: a root R becomes R/, so
		// getImageCachePath gives R/norvelin/.image/ with the default name.
		return sdDir == null ? null : sdDir.toString() + "/";
	}

	/**
	 * 返回app data 文件夹
	 * 
	 * @return /data/data/<package-name>/files/
	 */
	@SuppressLint("SdCardPath")
	public static String getNoSdCardPath() {
		// Requires ContextProvider to already hold an application context. The separator is
		// appended for the same direct concatenation as getSDPath.
		return ContextProvider.getApplicationContext().getFilesDir().toString() + File.separator;
	}

	/**
	 * 
	 * @return app name
	 */
	public static String getsAppName() {
		return sAppName;
	}
}
