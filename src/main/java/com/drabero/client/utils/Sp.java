/*
 * Static get and put of strings and ints in the app's private preferences file "sp", reached
 * through the application instance so callers need no Context.
 */
package com.drabero.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabero.client.MainApplication;

/**
 * The app's own settings (the circle channels and the chosen province), kept in preferences.
 */
public class Sp {

	private static SharedPreferences sp() {
		return MainApplication.getInstance().getSharedPreferences("sp", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String def) {
		return sp().getString(key, def);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously, so a read right after a put already sees the new value.
		sp().edit().putString(key, value).commit();
	}

	public static int getInt(String key, int def) {
		return sp().getInt(key, def);
	}

	public static void putInt(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}
}
