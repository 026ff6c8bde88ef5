package com.zalvivel.lfys.util;

/**
 * 日期选择用的日期字符串(yyyy-MM-dd)
 */
public class TimeUtil {

    /**
     * 今天 yyyy-MM-dd
     */
    public static String getCurDate() {
        return DateUtil.currentDate();
    }

    /**
     * 一年前的今天 yyyy-MM-dd
     */
    public static String getLastYearDate() {
        return DateUtil.addMonthDate(-12);
    }
}
