package com.obdera.frame.util;

/**
 * Time text for seconds and back; it is util.TimeUtil's formatDuration ("HH:MM:SS") and util.DateUtil's toSeconds.
 */
public class TimeUtil {

	public static String formatTime(int seconds) {
		return com.obdera.construcation.education.util.TimeUtil.formatDuration(seconds);
	}

	/** "HH:MM:SS" (or "MM:SS") to seconds. */
	public static int parseTime(String time) {
		return (int) com.obdera.construcation.education.util.DateUtil.toSeconds(time, "HH:mm:ss");
	}
}
