/*
 * Formats dates, and turns floats and byte counts into short strings by truncating their decimal
 * text rather than rounding it. Each size method picks the largest unit the length reaches (GB, MB
 * or KB). It then divides as a float, pads the text with zeros and cuts it at a position measured
 * from the decimal point.
 */
package com.drabero.framework.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {
	private static final long Kilobytes = 1024;
	private static final long Megabytes = 1024 * 1024;
	private static final long Gigabytes = 1024 * 1024 * 1024;
	
	public static String formatTime(Date date, String... format) {
    	// A missing or null pattern uses "yyyy-MM-dd HH:mm:ss" and a null date means now; the
    	// default locale and time zone apply.
    	String timeFormat = format.length == 0 || format[0] == null ? "yyyy-MM-dd HH:mm:ss" : format[0];
    	if (date == null) date = new Date(System.currentTimeMillis());
    	return new SimpleDateFormat(timeFormat).format(date);
    }
    
    public static String formatTime(long millis, String... format) {
    	return formatTime(new Date(millis), format);
    }
    
    public static String formatCurrentTime(String... format) {
    	return formatTime(null, format);
    }
    
    public static String formatDecimal(float number, int... decimalNum) {
    	int num = 2;
    	if (decimalNum.length > 0) num = decimalNum[0];
    	// Keeping n decimals needs a cut n+1 characters past the point, while zero or a negative
    	// count cuts at the point and drops it. For example, 3.14159f with 2 gives "3.14".
    	if (num > 0) num++;
    	else num = 0;
    	String f = Float.toString(number);
    	// For large or tiny values Float.toString gives exponent text such as "1.0E10". That text
    	// is rewritten as plain digits plus a point so the cut below still finds one.
    	if (f.indexOf('E') >= 0) {
    		f = new BigDecimal(f).toPlainString();
    		if (f.indexOf('.') < 0) f += ".";
    	}
    	f += "0000000000";
    	return f.substring(0, f.indexOf('.') + num);
    }
    
    public static String formatLength(long length, int... decimalNum) {
    	String f;
    	if (length >= Gigabytes) {
    		int num = 2;
        	if (decimalNum.length > 0) num = decimalNum[0];
        	if (num > 0) num++;
        	else num = 0;
    		f = (float) length / Gigabytes + "0000000000";
    		f = f.substring(0, f.indexOf('.') + num) + "GB";
    	} else if (length >= Megabytes) {
    		int num = 2;
        	// Each unit can take its own count: index 0 for GB, 1 for MB and 2 for KB, each
        	// falling back to the lower indexes.
        	if (decimalNum.length > 1) num = decimalNum[1];
        	else if (decimalNum.length > 0) num = decimalNum[0];
        	if (num > 0) num++;
        	else num = 0;
    		f = (float) length / Megabytes + "0000000000";
    		f = f.substring(0, f.indexOf('.') + num) + "MB";
    	} else if (length >= Kilobytes) {
    		int num = 2;
        	if (decimalNum.length > 2) num = decimalNum[2];
        	else if (decimalNum.length > 1) num = decimalNum[1];
        	else if (decimalNum.length > 0) num = decimalNum[0];
        	if (num > 0) num++;
        	else num = 0;
    		f = (float) length / Kilobytes + "0000000000";
    		// For 1536 bytes, 1.5 is padded to "1.50000000000" and cut at 1+3, giving "1.50KB".
    		f = f.substring(0, f.indexOf('.') + num) + "KB";
    	} else if (length >= 0) {
    		f = Long.toString(length) + "B";
    	} else {
    		f = "";
    	}
    	return f;
    }
    
    public static String formatLengthOfDigit(long length, int digit) {
    	String f;
    	if (length >= Gigabytes) {
    		f = (float) length / Gigabytes + "0000000000";
    		int dot = f.indexOf('.');
    		// digit is a minimum digit count: when the integer part is shorter, the cut moves to
    		// digit+1 so the point stays. With digit 3, 1536 bytes gives "1.50KB" and 500 MB gives
    		// "500MB".
    		if (dot < digit) dot += (digit + 1 - dot);
    		f = f.substring(0, dot) + "GB";
    	} else if (length >= Megabytes) {
    		f = (float) length / Megabytes + "0000000000";
    		int dot = f.indexOf('.');
    		if (dot < digit) dot += (digit + 1 - dot);
    		f = f.substring(0, dot) + "MB";
    	} else if (length >= Kilobytes) {
    		f = (float) length / Kilobytes + "0000000000";
    		int dot = f.indexOf('.');
    		if (dot < digit) dot += (digit + 1 - dot);
    		f = f.substring(0, dot) + "KB";
    	} else if (length >= 0) {
    		f = Long.toString(length) + "B";
    	} else {
    		f = "";
    	}
    	return f;
    }
}
