/*
 * Thin wrappers over android.util.Log: info, debug and error log at I, D and E levels, and i, e
 * and log are aliases for them. String.valueOf turns a null message into the text "null" before it
 * reaches Log.
 */
package com.obdera.frame.log;

import android.util.Log;

/**
 * 日志.
 */
public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}
}
