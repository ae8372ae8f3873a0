package com.drabero.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which screens have been opened once, for the hints shown on the first launch only.
 */
public class ServiceConfigManager {

	private static ServiceConfigManager instance;
	private SharedPreferences sp;

	private ServiceConfigManager(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("service_config", Context.MODE_PRIVATE);
	}

	public static synchronized ServiceConfigManager getInstanse(Context context) {
		if (instance == null) {
			instance = new ServiceConfigManager(context);
		}
		return instance;
	}

	/** true on the first call for key, false ever after */
	private boolean isFirst(String key) {
		boolean first = sp.getBoolean(key, true);
		if (first) {
			sp.edit().putBoolean(key, false).commit();
		}
		return first;
	}

	public boolean isFirstLaunchAnswerActivity() {
		return isFirst("first_answer");
	}

	public boolean isFirstLauncheProblemActivity() {
		return isFirst("first_problem");
	}
}
