package com.drabero.client.utils;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the app's usage events (event ids, and the screens shown) in this process; nothing is
 * sent anywhere.
 */
public class StatUtil {

	private static final Map<String, Integer> counts = new HashMap<String, Integer>();

	private static synchronized void count(String id) {
		Integer n = counts.get(id);
		counts.put(id, n == null ? 1 : n + 1);
		Log.d("StatUtil", id + " " + counts.get(id));
	}

	public static void onCreate(Context context) {
		counts.clear();
	}

	/** keyValues (key, value, ...) describe the event; only the event id is counted. */
	public static void onEvent(Context context, String eventId, String... keyValues) {
		count(eventId);
	}

	public static void onResume(Context context) {
		count("page_" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
	}
}
