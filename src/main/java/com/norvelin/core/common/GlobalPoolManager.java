package com.norvelin.core.common;

/**
 * Stops both shared pools, when the app exits.
 */
public class GlobalPoolManager {

	public static void shutDownPool() {
		GlobalThreadPool.shutdownPool();
		GlobalSingleThreadPool.shutdownPool();
	}
}
