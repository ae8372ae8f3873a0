package com.norvelin.core.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared one-thread pool for work that must run in order; a new one is made after a shutdown.
 */
public class GlobalSingleThreadPool {
	private static ExecutorService sPool;

	public static synchronized ExecutorService getGlobalSingleThreadPoolInstance() {
		if (sPool == null || sPool.isShutdown()) {
			sPool = Executors.newSingleThreadExecutor();
		}
		return sPool;
	}

	public static synchronized void shutdownPool() {
		if (sPool != null) {
			sPool.shutdownNow();
			sPool = null;
		}
	}
}
