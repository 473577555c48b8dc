package com.obdera.lib.time;

import com.obdera.lib.util.DateUtil;

import java.util.Date;

/**
 * The date parser under its other name; it is {@link DateUtil#parse(String)}.
 */
public class TimeUtil {

	public static Date parseTime(String s) {
		return DateUtil.parse(s);
	}
}
