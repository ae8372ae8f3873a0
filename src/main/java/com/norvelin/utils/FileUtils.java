package com.norvelin.utils;

import java.io.File;

public class FileUtils {

	/**
	 * True while deleteFileInThread is deleting; the image cache writes and reads nothing then.
	 */
	public static volatile boolean isDeleteing = false;

	private static int deleteCount = 0;

	/**
	 * Deletes the file, or the folder with everything in it, in a new thread.
	 */
	public static void deleteFileInThread(final File file) {
		synchronized (FileUtils.class) {
			deleteCount++;
			isDeleteing = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					delete(file);
				} finally {
					synchronized (FileUtils.class) {
						if (--deleteCount == 0) {
							isDeleteing = false;
						}
					}
				}
			}
		}).start();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
