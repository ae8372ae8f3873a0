package com.norvelin.utils;

/**
 * Base64 as android.util.Base64 does it (the same flags).
 */
public class Base64 {

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
