package com.norvelin.utils;

public class ThreadUtils {

	/**
	 * Runs the runnable in a new thread.
	 */
	public static void startRunInThread(Runnable runnable) {
		new Thread(runnable).start();
	}
}
