package com.drabero.framework.util;

import com.androidquery.util.AQUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The settings of the app, read once from assets/config.properties. A value may name a System
 * property as {NAME} (for instance {SYSTEM_CACHE}/aquery); it is replaced when the value is read.
 */
public class ConfigUtil {
	private static final String CONFIG_FILE = "config.properties";
	private static final Pattern VARIABLE = Pattern.compile("\\{(\\w+)\\}");
	private static ConfigUtil instance;

	private Properties properties = new Properties();

	private ConfigUtil() {
		InputStream in = null;
		try {
			in = AQUtility.getContext().getAssets().open(CONFIG_FILE);
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CommonUtil.close(in);
		}
	}

	public static synchronized ConfigUtil getInstance() {
		if (instance == null) {
			instance = new ConfigUtil();
		}
		return instance;
	}

	/**
	 * @return the value, or null when the key is missing
	 */
	public String getProperty(String key) {
		return getProperty(key, null);
	}

	public String getProperty(String key, String defaultValue) {
		String value = properties.getProperty(key, defaultValue);
		if (value == null) return null;
		Matcher m = VARIABLE.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = System.getProperty(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(name != null ? name : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * @return the value as a whole number, or defaultValue when it is missing or not a number
	 */
	public long getNumber(String key, long defaultValue) {
		String value = getProperty(key);
		if (value == null) return defaultValue;
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @return true for "true" (any case), false for any other value, defaultValue when missing
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getProperty(key);
		if (value == null) return defaultValue;
		return Boolean.parseBoolean(value.trim());
	}
}
