package com.drabero.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.androidquery.util.AQUtility;

public class PackageUtil {

	/**
	 * @return the versionCode of the app's manifest, or -1 when it cannot be read
	 */
	public static int getAppVersionCode() {
		Context context = AQUtility.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
