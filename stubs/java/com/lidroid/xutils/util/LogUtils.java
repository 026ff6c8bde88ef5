// Stand-in for xUtils 2's LogUtils: static log calls written to android.util.Log, each level
// switched by its allowX flag. The tag is the calling class's simple name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;
    public static boolean allowWtf = true;

    private LogUtils() {
    }

    /**
     * In this stub the tag is only the caller's simple class name (the outer class for inner
     * ones); xUtils 2 builds it from the caller's class, method and line number.
     */
    private static String tag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 2) {
            String cls = stack[2].getClassName();
            cls = cls.substring(cls.lastIndexOf('.') + 1);
            int inner = cls.indexOf('$');
            return inner > 0 ? cls.substring(0, inner) : cls;
        }
        return "LogUtils";
    }

    public static void d(String content) {
        if (allowD) Log.d(tag(), String.valueOf(content));
    }

    public static void e(String content) {
        if (allowE) Log.e(tag(), String.valueOf(content));
    }

    public static void i(String content) {
        if (allowI) Log.i(tag(), String.valueOf(content));
    }

    public static void v(String content) {
        if (allowV) Log.v(tag(), String.valueOf(content));
    }

    public static void w(String content) {
        if (allowW) Log.w(tag(), String.valueOf(content));
    }

    public static void wtf(String content) {
        if (allowWtf) Log.wtf(tag(), String.valueOf(content));
    }
}
