package com.drabero.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.androidquery.util.AQUtility;

/**
 * Facts about the device the app runs on.
 */
public class SystemInfoUtil {

	/**
	 * The IMEI; where the system does not give it to apps, the ANDROID_ID.
	 */
	public static String getPhoneImei() {
		Context context = AQUtility.getContext();
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * @return width x height in pixels, for instance "720x1280"
	 */
	public static String getResolution() {
		return getWidth() + "x" + getHeight();
	}

	/**
	 * @return the Android release, for instance "15"
	 */
	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public static int getHeight() {
		return getDisplayMetrics().heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics() {
		return AQUtility.getContext().getResources().getDisplayMetrics();
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AQUtility.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The root of the mounted card: the external storage directory.
	 */
	public static String getSdCardDirectory() {
		return getExternalStorageDirectory();
	}
}
