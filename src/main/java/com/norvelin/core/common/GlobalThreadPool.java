package com.norvelin.core.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The shared pool for background work (image loading); a new one is made after a shutdown.
 */
public class GlobalThreadPool {
	private static final int POOL_SIZE = 5;
	private static ThreadPoolExecutor sPool;

	public static synchronized ThreadPoolExecutor getGlobalThreadPoolInstance() {
		if (sPool == null || sPool.isShutdown()) {
			sPool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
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
