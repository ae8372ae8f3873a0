// Stands in for the Umeng feedback SDK's log helper (com.umeng.fb.util.Log): writes to the Android log.
package com.umeng.fb.util;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
