/*
 * Tells whether a call comes within the given number of milliseconds of the previous one; one
 * static timestamp, shared by all callers, is reset on every call, rapid or not.
 */
package com.obdera.construcation.education.util;

public class ClickThrottle {

	/** 上次调用时间 */
	public static long lastCallTime = 0;

	/**
	 * 是否是快速调用(判断调用时间间隔是否小于一个基准值)
	 * 
	 * @param mills
	 *            时间间隔基准值(以毫秒为单位)
	 * @return true - 是快速调用 ; false - 非快速调用
	 */
	public static boolean isRapidCall(int mills) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastCallTime < mills) {
			lastCallTime = currentTime;
			return true;
		} else {
			lastCallTime = currentTime;
			return false;
		}
	}
}
