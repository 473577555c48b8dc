package com.obdera.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具，统一使用 "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String format(Date date) {
		return new SimpleDateFormat(PATTERN).format(date);
	}

	public static String formatDate(Date date) {
		return format(date);
	}

	/** 解析失败返回 null. */
	public static Date parse(String s) {
		try {
			return new SimpleDateFormat(PATTERN).parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	public static Date parseDate(String s) {
		return parse(s);
	}

	/** from 到 to 的分钟数（截去不足一分钟的部分）. */
	public static long getInterval(String from, String to) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat(PATTERN);
		return (f.parse(to).getTime() - f.parse(from).getTime()) / (1000 * 60);
	}
}
