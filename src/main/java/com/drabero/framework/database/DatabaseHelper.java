package com.drabero.framework.database;

/**
 * Holds the name, version and configuration of the app database, as read from the settings.
 */
public class DatabaseHelper {
	private static String databaseName;
	private static int databaseVersion;
	private static String databaseConfig;

	public static void setDatabaseParameter(String name, int version, String config) {
		databaseName = name;
		databaseVersion = version;
		databaseConfig = config;
	}
}
