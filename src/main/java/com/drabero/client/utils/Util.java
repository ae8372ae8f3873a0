package com.drabero.client.utils;

import com.androidquery.util.AQUtility;
import com.drabero.framework.util.CommonUtil;
import android.widget.Toast;

public class Util {

	/** A short toast, from any thread. */
	public static void toast(String msg) {
		CommonUtil.toast(Toast.LENGTH_SHORT, msg);
	}

	/** Runs r on a background thread. */
	public static void postAsync(Runnable r) {
		AQUtility.postAsync(r);
	}
}
