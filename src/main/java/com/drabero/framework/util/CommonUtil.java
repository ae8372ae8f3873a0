package com.drabero.framework.util;

import android.widget.Toast;

import com.androidquery.util.AQUtility;

import java.io.Closeable;
import java.io.IOException;

public class CommonUtil {

	/**
	 * Shows msg as a toast; may be called from any thread.
	 *
	 * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
	 */
	public static void toast(final int duration, final String msg) {
		AQUtility.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AQUtility.getContext(), msg, duration).show();
			}
		});
	}

	/**
	 * Waits until the thread has ended.
	 */
	public static void join(Thread thread) {
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
	}

	public static void close(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}
}
