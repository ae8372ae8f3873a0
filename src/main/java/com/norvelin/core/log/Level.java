package com.norvelin.core.log;

/**
 * Log priorities rise with severity from ALL (1) to OFF (7), so a threshold can be checked by
 * comparing numbers.
 */
public class Level {

	/**
	 * Prints all log messages.
	 */
	public static final int ALL = 1;

	/**
	 * Debug priority. Detailed information for developers, external
	 * information.
	 */
	public static final int VERBOSE = 2;

	/**
	 * Debug priority. Detailed information for developers, internally useful
	 * information.
	 */
	public static final int DEBUG = 3;

	/**
	 * Information priority. Informing developers about normal operation.
	 */
	public static final int INFO = 4;

	/**
	 * Indicates potential problems. User might be annoyed but application can
	 * continue.
	 */
	public static final int WARN = 5;

	/**
	 * Error priority. User could notice if we showed him this.
	 */
	public static final int ERROR = 6;

	/**
	 * Prints no log messages.
	 */
	public static final int OFF = 7;
}
