package com.norvelin.core.log;

import android.util.Log;

import com.norvelin.core.config.BaoConfig;

/**
 * A tagged logger that writes the messages at or above BaoConfig.BAO_BASE_LOG_LEVEL (a Level
 * value) to the Android log.
 */
public class Logger {
	private String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public void d(String msg) {
		if (BaoConfig.BAO_BASE_LOG_LEVEL <= Level.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
