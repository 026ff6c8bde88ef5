package com.zalvivel.lfys.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择用的日期字符串(yyyy-MM-dd)
 */
public class TimeUtil {
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    /**
     * 今天 yyyy-MM-dd
     */
    public static String getCurDate() {
        return new SimpleDateFormat(FORMAT_DATE, Locale.CHINA).format(Calendar.getInstance().getTime());
    }

    /**
     * 一年前的今天 yyyy-MM-dd
     */
    public static String getLastYearDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        return new SimpleDateFormat(FORMAT_DATE, Locale.CHINA).format(c.getTime());
    }
}
