/*
 * Writes info-level logcat messages under one of two tags. When a class is given, the message is
 * prefixed with the class's canonical name.
 */
package com.drabero.client.utils;

import android.util.Log;

public class WangLog {

	/**
	 * Setting this static flag to false silences both methods.
	 */
	public static boolean isLog = true;

	public static void log(Class<?> clazz, String msg) {
		if (isLog) {
			Log.i("wangsong", (clazz != null ? (clazz.getCanonicalName() + " : ") : "") + msg);
		}
	}

	public static void log2(Class<?> clazz, String msg) {
		if (isLog) {
			Log.i("lllll", (clazz != null ? (clazz.getCanonicalName() + " : ") : "") + msg);
		}
	}
}
