/*
 * Converts between the server's Unix-second strings, local dates and display strings in three
 * fixed patterns. Parsing goes through stringToDate or the private toSeconds, and every method
 * builds its own formatter through format(). Empty or unparseable input yields null from
 * stringToDate and "" from the methods that return strings. The exception is timestampToString,
 * which hands back non-numeric text unchanged.
 */
package com.zalvivel.lfys.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。与服务器往来的时间戳均为Unix秒数（字符串），显示用本地时区。
 */
public class DateUtil {
    public static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_MONTH = "yyyy-MM";
    public static final String FORMAT_DATE = "yyyy-MM-dd";

    private static SimpleDateFormat format(String pattern) {
        // SimpleDateFormat is not thread-safe, so a new one per call avoids sharing a formatter
        // between threads. Locale.CHINA fixes the digits and symbols, while the time zone stays
        // the device default.
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String currentDate() {
        return format(FORMAT_DATE).format(new Date());
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String currentDatetime() {
        return format(FORMAT_DATETIME).format(new Date());
    }

    /**
     * 字符串(yyyy-MM-dd，月日可不补0，后面可带其他内容)转日期，无法解析时返回null
     */
    public static Date stringToDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            // parse(String) reads only a leading match and the format is lenient, so "yyyy-M-d"
            // text and trailing content such as a time part are accepted. The result is midnight
            // local time.
            return format(FORMAT_DATE).parse(date.trim());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 某天(yyyy-MM-dd)00:00:00的时间戳(秒)
     */
    public static String getDayForStart(String date) {
        Date d = stringToDate(date);
        if (d == null) {
            return "";
        }
        // The parsed date is already midnight, so dividing by 1000 gives the day's first second.
        return String.valueOf(d.getTime() / 1000);
    }

    /**
     * 某天(yyyy-MM-dd)23:59:59的时间戳(秒)
     */
    public static String getDayForEnd(String date) {
        Date d = stringToDate(date);
        if (d == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
        // On a day without a clock change this is 86399 seconds after getDayForStart for the same
        // date.
        return String.valueOf(c.getTimeInMillis() / 1000);
    }

    /**
     * 时间戳(秒)转 yyyy-MM-dd HH:mm:ss；为空或为0时返回""，不是数字时原样返回
     */
    public static String timestampToString(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        long seconds;
        try {
            seconds = Long.parseLong(timestamp.trim());
        } catch (NumberFormatException e) {
            return timestamp;
        }
        if (seconds == 0) {
            return "";
        }
        // seconds is a long, so the multiplication by 1000 stays in long arithmetic.
        return format(FORMAT_DATETIME).format(new Date(seconds * 1000));
    }

    /**
     * 当前日期加减月数后的日期 yyyy-MM-dd
     */
    public static String addMonthDate(int month) {
        Calendar c = Calendar.getInstance();
        // Calendar clamps the day, so adding one month from the 31st into a 30-day month lands on
        // the 30th. Negative values go backward.
        c.add(Calendar.MONTH, month);
        return format(FORMAT_DATE).format(c.getTime());
    }

    /**
     * 日期转字符串：0 yyyy-MM-dd HH:mm:ss，1 yyyy-MM，2 yyyy-MM-dd
     */
    public static String dateToDateString(Date date, int type) {
        if (date == null) {
            return "";
        }
        String pattern;
        switch (type) {
            case 0:
                pattern = FORMAT_DATETIME;
                break;
            case 1:
                pattern = FORMAT_MONTH;
                break;
            default:
                pattern = FORMAT_DATE;
                break;
        }
        return format(pattern).format(date);
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转时间戳(秒)，无法解析时返回""
     */
    public static String dateToMillis1(String datetime) {
        return toSeconds(datetime, FORMAT_DATETIME);
    }

    /**
     * yyyy-MM-dd 转时间戳(秒)，无法解析时返回""
     */
    public static String dateToMillis2(String date) {
        return toSeconds(date, FORMAT_DATE);
    }

    private static String toSeconds(String str, String pattern) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            // With FORMAT_DATETIME, a string that lacks the time part throws ParseException and
            // yields "".
            return String.valueOf(format(pattern).parse(str.trim()).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
