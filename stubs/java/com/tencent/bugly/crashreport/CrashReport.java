// Stand-in for Tencent Bugly's CrashReport: crash reporting is not available here, so it only
// keeps the values it is given (app id, debug flag, user id); nothing is sent anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static String appId;
    private static boolean debug;
    private static String userId;

    private CrashReport() {
    }

    public static synchronized void initCrashReport(Context context, String crashReportAppID, boolean isDebug) {
        appId = crashReportAppID;
        debug = isDebug;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }
}
