/*
 * Shared logging constants: success and error result codes, the system tag, the parts of a log
 * file path, a line separator and the default level, INFO.
 */
package com.norvelin.core.log;

public interface LogManager {
	// 日志success码
	final int SUCCESS_CODE = 0x00;

	// 日志error码
	final int ERROR_CODE = -0x01;

	// 系统日志TAG
	final String TAG = "BAO_SUPER_TV";

	// 文件文件夹
	final String FILE_DIR = "/superbao/";

	// 文件前缀
	final String FILE_NAME = "log_";

	/**
	 * Computed by a method call, so it is set once when the interface is initialized and does not
	 * change afterwards.
	 */
	final String FILE_DATE = LogUtils.dateFormat("yyyyMMdd");

	final String FILE_SUFFIX = ".txt";

	final String LOG_RUN_NAME = "**********" + TAG
			+ LogUtils.dateFormat("yyyy-MM-dd HH:mm:ss") + "**********";

	final String LOG_SEPARATOR = "  >>>>>>  ";

	final int DEFAULT_LEVEL = Level.INFO;
}
