package com.galvalia.screenshare.service;

import android.util.Log;

/**
 * 日志工具
 * 仅在调试模式下输出日志
 */

public class AppLog {
	
	/**
	 * Each method writes only when ServiceConfig.debug is true. That flag is set in the
	 * ServiceApplication constructor.
	 */
	public static void error(String tag, String log) {
		if (ServiceConfig.debug) {
			Log.e(tag, log);
		}
	}
	
	public static void infoWithThrowable(String tag, String log, Throwable t) {
		if (ServiceConfig.debug) {
			Log.i(tag, log, t);	
		}
	}
	
	public static void info(String tag, String log) {
		if (ServiceConfig.debug) {
			Log.i(tag, log);	
		}
	}
	
	public static void debug(String tag, String log) {
		if (ServiceConfig.debug) {
			Log.d(tag, log);	
		}
	}
	
	public static void warn(String tag, String log) {
		if (ServiceConfig.debug) {
			Log.w(tag, log);	
		}
	}
}
