/*
 * Helpers for colon-separated durations and relative refresh times.
 */
package com.obdera.construcation.education.util;

import java.util.Date;

/**
 * 旧版界面使用的日期工具.
 */
public class DateUtil {

	/** "HH:mm:ss" 形式的时长转为秒. */
	public static long toSeconds(String text, String pattern) {
		// Each part multiplies the running total by 60 before adding, so "01:02:03" gives
		// (1*60+2)*60+3 = 3723 and "2:05" gives 125.
		String[] parts = text.trim().split(":");
		long seconds = 0;
		for (String p : parts) {
			seconds = seconds * 60 + Long.parseLong(p.trim());
		}
		return seconds;
	}

	/** 刷新时间的相对描述，同 {@link TimeUtil#formatRelativeTimeShort(Date)}. */
	public static String formatTime(Date date) {
		return TimeUtil.formatRelativeTimeShort(date);
	}
}
