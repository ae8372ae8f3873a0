// Stands in for the Umeng update service (com.umeng.update.UmengUpdateAgent). Its check always
// answers "no update" (status 1).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	public static void setDefault() {
		listener = null;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * The answer comes later on the main thread, as the service's does, and goes to the listener
	 * set by then.
	 */
	public static void forceUpdate(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(1, null);
				}
			}
		});
	}

	/** Never reached: the stand-in service has no update to show. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
