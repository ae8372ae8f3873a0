package com.norvelin.core;

import android.content.Context;

import com.norvelin.core.config.BaoConfig;
import com.norvelin.utils.ContextProvider;

/**
 * Set-up of the library: the application context and the app's storage folders.
 */
public class BaseLibrary {

	public static void init(Context context, String appName) {
		ContextProvider.initIfNotInited(context);
		BaoConfig.init(appName);
	}
}
