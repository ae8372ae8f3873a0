package com.norvelin.utils;

import android.content.Context;

/**
 * Keeps the application context for code that has none at hand.
 */
public class ContextProvider {
	private static Context sContext;

	/**
	 * Keeps the application context of the given one, unless one is kept already.
	 */
	public static synchronized void initIfNotInited(Context context) {
		if (sContext == null) {
			sContext = context.getApplicationContext();
		}
	}

	public static Context getApplicationContext() {
		return sContext;
	}
}
