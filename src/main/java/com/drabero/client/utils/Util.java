package com.drabero.client.utils;

import com.androidquery.util.AQUtility;
import com.drabero.framework.util.CommonUtil;

public class Util {

	/** A short toast, from any thread. */
	public static void toast(String msg) {
		CommonUtil.toast(0, msg);
	}

	/** Runs r on a background thread. */
	public static void postAsync(Runnable r) {
		AQUtility.postAsync(r);
	}
}
