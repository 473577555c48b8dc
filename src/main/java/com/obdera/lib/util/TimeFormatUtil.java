/*
 * Formats a count of seconds as hours, minutes and seconds; 3725 gives "01:02:05", and Locale.US
 * keeps the digits ASCII.
 */
package com.obdera.lib.util;

/**
 * 时长格式化
 */
public class TimeFormatUtil {

    /**
     * 秒数转为HH:MM:SS，总是8位（负数按0），如125为"00:02:05"
     */
    public static String formatSeconds(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(java.util.Locale.US, "%02d:%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
