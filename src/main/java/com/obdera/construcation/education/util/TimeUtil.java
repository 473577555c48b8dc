/*
 * Formats timestamps, second counts and how long ago a date was, using the device's default locale
 * and time zone. The two relative forms share one field-by-field comparison; the longer one wraps
 * the number in an HTML font tag so it shows colored.
 */
package com.obdera.construcation.education.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * Markup put around the number in formatRelativeTime; it only shows as color where the text is
     * rendered as HTML.
     */
    private static String fontOpenTag = "<font color=\"#F8A74E\">";
    private static String fontCloseTag = "</font>";

    public static String formatDate(long timestamp, String pattern) {
        // Builds a new SimpleDateFormat per call, so calls from several threads share no format
        // state.
        return new SimpleDateFormat(pattern).format(new Date(timestamp));
    }

    public static String formatDuration(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int totalMinutes = totalSeconds / 60;
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60;

        StringBuffer result = new StringBuffer();

        String h = padTwoDigits(hours);
        // padTwoDigits never returns "0", so the hours part is always written; e.g. 75 seconds
        // gives seconds 15, minutes 1, hours 0 and the result "00:01:15".
        if ((h != null) && (!"".equals(h)) && (!(h.equals("0")))) {
            result.append(padTwoDigits(hours));
            result.append(":");
        }
        String m = padTwoDigits(minutes);
        if ((m != null) && (!"".equals(m)) && (!(m.equals("0")))) {
            result.append(padTwoDigits(minutes));
            result.append(":");
        }
        // Seconds are always padded to two digits; past 99 hours the hours part simply grows
        // longer.
        result.append(padTwoDigits(seconds)).append("");
        return result.toString();
    }

    public static String padTwoDigits(int num) {
        // Any value below 10 gets a leading zero, e.g. 7 becomes "07"; values of 10 or more are
        // left as they are.
        String result = num < 10 ? "0" : "";
        return result + num;
    }

    public static String formatRelativeTime(Date d) {
        String timeString;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // The deprecated Date getters use local time like the Calendar, and both count months from
        // 0, so the fields compare like with like.
        int year = d.getYear() + 1900;
        // Only the first field that is larger now than in the date decides the result; e.g. a date
        // of 13:50 seen at 14:30 on the same day gives hour difference 1, and a date of December
        // 31 seen on January 1 gives one year.
        if (currentYear - year > 0) {
            timeString = String.valueOf(currentYear - year);
            timeString = fontOpenTag + timeString + fontCloseTag + "年前";
            return timeString;
        }
        int currentMonth = calendar.get(Calendar.MONTH);
        int month = d.getMonth();
        if (currentMonth - month > 0) {
            timeString = String.valueOf(currentMonth - month);
            timeString = fontOpenTag + timeString + fontCloseTag + "月前";
            return timeString;
        }
        int currentDate = calendar.get(Calendar.DAY_OF_MONTH);
        int date = d.getDate();
        if (currentDate - date > 0) {
            timeString = String.valueOf(currentDate - date);
            timeString = fontOpenTag + timeString + fontCloseTag + "天前";
            return timeString;
        }
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int hour = d.getHours();
        if (currentHour - hour > 0) {
            timeString = String.valueOf(currentHour - hour);
            timeString = fontOpenTag + timeString + fontCloseTag + "小时前";
            return timeString;
        }
        int currentMinute = calendar.get(Calendar.MINUTE);
        int minute = d.getMinutes();
        if (currentMinute - minute > 0) {
            timeString = String.valueOf(currentMinute - minute);
            timeString = fontOpenTag + timeString + fontCloseTag + "分钟前";
            return timeString;
        }
        // Reached when no field is larger now, such as within the same minute, and reports one
        // minute.
        timeString = fontOpenTag + "1" + fontCloseTag + "分钟前";
        return timeString;
    }

    /**
     * Uses the same field-by-field rules as formatRelativeTime. The output is plain text.
     */
    public static String formatRelativeTimeShort(Date d) {
        String timeString;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int year = d.getYear() + 1900;
        if (currentYear - year > 0) {
            timeString = String.valueOf(currentYear - year);
            timeString = timeString + "年前";
            return timeString;
        }
        int currentMonth = calendar.get(Calendar.MONTH);
        int month = d.getMonth();
        if (currentMonth - month > 0) {
            timeString = String.valueOf(currentMonth - month);
            timeString = timeString + "月前";
            return timeString;
        }
        int currentDate = calendar.get(Calendar.DAY_OF_MONTH);
        int date = d.getDate();
        if (currentDate - date > 0) {
            timeString = String.valueOf(currentDate - date);
            timeString = timeString + "天前";
            return timeString;
        }
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int hour = d.getHours();
        if (currentHour - hour > 0) {
            timeString = String.valueOf(currentHour - hour);
            timeString = timeString + "小时前";
            return timeString;
        }
        int currentMinute = calendar.get(Calendar.MINUTE);
        int minute = d.getMinutes();
        if (currentMinute - minute > 0) {
            timeString = String.valueOf(currentMinute - minute);
            timeString = timeString + "分钟前";
            return timeString;
        }
        timeString = "1分钟前";
        return timeString;
    }
}
