/*
 * Every message goes to Android's log, and messages at or below the chosen level are also appended
 * to a file with a timestamp. Callers on any thread add lines to a shared queue. Once start opens
 * the file, one LogThread takes the lines in order and writes and flushes each as UTF-8 until stop
 * interrupts it. All of this state is static, so the whole process shares one log file.
 */
package com.drabero.framework.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Logger {
	public static final int ERROR = 1;
	public static final int WARN = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 4;
	public static final int VERBOSE = 5;

	private static Thread mOutputThread = null;
	private static OutputStream mOutputStream = null;
	/**
	 * Higher values write more to the file; the default ERROR sends only e() there.
	 */
	private static int mOutputLevel = ERROR;
	private static BlockingQueue<String> mOutputLines = new LinkedBlockingQueue<String>();

	public static boolean start(String logFilePath, boolean... genDifferentFiles) {
		if (logFilePath == null || logFilePath.length() == 0) return false;
		// A running logger is left as it is, so a second start with another path still returns
		// true and keeps writing to the first file.
		if (mOutputThread != null && mOutputStream != null) return true;
		
		if (genDifferentFiles.length > 0 && genDifferentFiles[0]) {
			// The current time in yyyy-MM-dd_HH_mm_ss form and ".log" are appended, so each start
			// creates a new file.
			logFilePath += "_" + FormatUtil.formatCurrentTime("yyyy-MM-dd_HH_mm_ss") + ".log";
		}
		try {
			File logFile = new File(logFilePath);
			if (!logFile.exists()) {
				logFile.getParentFile().mkdirs();
				logFile.createNewFile();
			}
			// Opened without append, so an existing file is truncated.
			mOutputStream = new FileOutputStream(logFile);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Lines queued while no file was open are discarded here.
		mOutputLines.clear();
		mOutputThread = new LogThread();
		mOutputThread.start();
		return true;
	}

	public static void stop() {
		if (mOutputThread != null) {
			// The interrupt ends the writer's blocking take(), and CommonUtil.join is called on it
			// before the stream is closed.
			mOutputThread.interrupt();
			CommonUtil.join(mOutputThread);
			CommonUtil.close(mOutputStream);
			mOutputThread = null;
			mOutputStream = null;
		}
	}

	public static void setLogLevel(int level) {
		Logger.mOutputLevel = level;
	}

	public static void e(String TAG, String msg) {
		Log.e(TAG, msg);
		if (mOutputLevel >= ERROR) _log("ERROR", TAG, msg);
	}

	public static void w(String TAG, String msg) {
		Log.w(TAG, msg);
		if (mOutputLevel >= WARN) _log("WARN", TAG, msg);
	}
	
	public static void i(String TAG, String msg) {
		Log.i(TAG, msg);
		if (mOutputLevel >= INFO) _log("INFO", TAG, msg);
	}

	public static void i(String msg) {
		i("Logger", msg);
	}

	public static void d(String TAG, String msg) {
		Log.d(TAG, msg);
		if (mOutputLevel >= DEBUG) _log("DEBUG", TAG, msg);
	}

	public static void v(String TAG, String msg) {
		Log.v(TAG, msg);
		if (mOutputLevel >= VERBOSE) _log("VERBOSE", TAG, msg);
	}

	private static void _log(String level, String TAG, String msg) {
		// Each line reads "time LEVEL/TAG msg" and ends in CRLF; offer adds it without making the
		// caller wait for the writer.
		String log = String.format("%s %s/%s %s\r\n", FormatUtil.formatCurrentTime(), level, TAG, msg);
		mOutputLines.offer(log);
	}

	private static class LogThread extends Thread {
		@Override
		public void run() {
			try {
				while (mOutputLines != null && mOutputStream != null) {
					String line = mOutputLines.take();
					if (line == null) break;
					mOutputStream.write(line.getBytes("UTF-8"));
					mOutputStream.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
			}
		}
	}
}
