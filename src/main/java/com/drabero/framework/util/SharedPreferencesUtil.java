/*
 * Static getters and setters for single values in a named private SharedPreferences store of the
 * application context. Each call looks the store up again by file name, so a value can only be
 * read back with the same file name it was written under.
 */
package com.drabero.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.util.AQUtility;

/**
 * Reads and writes the store getSharedPreferences(file, MODE_PRIVATE) of the application.
 */
public class SharedPreferencesUtil {

	private static SharedPreferences get(String file) {
		return AQUtility.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getString(String file, String key, String defValue) {
		return get(file).getString(key, defValue);
	}

	public static int getInt(String file, String key, int defValue) {
		return get(file).getInt(key, defValue);
	}

	public static boolean getBoolean(String file, String key, boolean defValue) {
		return get(file).getBoolean(key, defValue);
	}

	/**
	 * commit() writes to disk before returning, so each setter blocks the calling thread, and a
	 * read after it sees the new value.
	 */
	public static void setString(String file, String key, String value) {
		get(file).edit().putString(key, value).commit();
	}

	public static void setInt(String file, String key, int value) {
		get(file).edit().putInt(key, value).commit();
	}

	public static void setBoolean(String file, String key, boolean value) {
		get(file).edit().putBoolean(key, value).commit();
	}
}
