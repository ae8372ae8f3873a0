package com.norvelin.utils;

public class StringUtils {

	/**
	 * @return true for null, "" and text of white space only
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * @return true for null, blank text and the text "null"
	 */
	public static boolean equalsNull(String s) {
		return isBlank(s) || "null".equalsIgnoreCase(s.trim());
	}
}
