/*
 * Writes debug messages through Logger under the fixed tag "education".
 */
package com.obdera.construcation.education.util;

import com.obdera.frame.log.Logger;

/**
 * 调试日志.
 */
public class LogUtil {

	public static void log(String msg) {
		Logger.debug("education", msg);
	}
}
