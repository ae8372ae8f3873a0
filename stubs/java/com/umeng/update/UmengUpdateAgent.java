// Stands in for the Umeng update service (com.umeng.update.UmengUpdateAgent). The run sets the
// newest version with setLatest: the check offers it (status 0) when its versionCode is above the
// app's, and answers "no update" (status 1) otherwise, or when none is set.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;
	private static UpdateResponse latest;

	/** The newest version the service knows from now on; null means none. */
	public static void setLatest(UpdateResponse version) {
		latest = version;
	}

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
	public static void forceUpdate(final Context context) {
		final UpdateResponse offer = latest != null && latest.versionCode > versionCode(context) ? latest : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(offer != null ? 0 : 1, offer);
				}
			}
		});
	}

	/** A plain dialog naming the version offered. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("最新版本：" + updateInfo.version)
				.setPositiveButton("确定", null).show();
	}

	private static int versionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
