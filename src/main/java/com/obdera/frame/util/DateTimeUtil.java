package com.obdera.frame.util;

import com.obdera.lib.util.DateUtil;

import java.util.Date;

/**
 * The date text under its other name; it is {@link DateUtil#format(Date)}.
 */
public class DateTimeUtil {

	public static String format(Date date) {
		return DateUtil.format(date);
	}
}
