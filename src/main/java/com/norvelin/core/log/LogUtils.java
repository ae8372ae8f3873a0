package com.norvelin.core.log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {

	/**
	 * @return the current time in the given SimpleDateFormat pattern
	 */
	public static String dateFormat(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
