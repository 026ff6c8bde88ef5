/*
 * Runs once at process start to set up shared app services before any screen opens: global state,
 * logging, push registration, text-to-speech, printing and crash reporting, in that order. The
 * crash reporter is tagged with the serial that Global provides. Push setup first tries a
 * reflective registration call. Whatever its outcome, it then starts the push service only when
 * runtime permissions allow, and always registers the message-receiving service.
 */
package com.zalvivel.lfys;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.util.LogUtils;
import com.zalvivel.lfys.activity.Startctivity;
import com.zalvivel.lfys.service.GetuiIntentService;
import com.zalvivel.lfys.service.GetuiPushService;
import com.zalvivel.lfys.util.Global;
import com.zalvivel.lfys.util.PrintUtil;
import com.zalvivel.lfys.tts.TTSUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Method;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Global.getSn is read at the end of this method, so Global is set up before anything
        // else.
        Global.init(this);
        configLog();

        registerGetui();
        TTSUtil.getInstance(this).initialTts();
        PrintUtil.init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrashReport.setUserId(Global.getSn());
    }

    private void configLog() {
        // Turns off LogUtils output at every level: error, info, debug, warn and verbose.
        LogUtils.allowE = false;
        LogUtils.allowI = false;
        LogUtils.allowD = false;
        LogUtils.allowW = false;
        LogUtils.allowV = false;
    }

    private void registerGetui() {
        try {
            // registerPushActivity is found and made accessible by reflection so Startctivity can
            // be handed to PushManager. Any failure here, including the method not existing, is
            // caught and only printed, and setup goes on in finally.
            Method method = PushManager.class.getDeclaredMethod("registerPushActivity", Context.class, Class.class);
            method.setAccessible(true);
            method.invoke(PushManager.getInstance(), getApplicationContext(), Startctivity.class);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            //检测是否有应用读写内存的权限
            PackageManager pkgManager = getPackageManager();
            boolean isStorage = pkgManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED;
            boolean isPhone = pkgManager.checkPermission("android.permission.READ_PHONE_STATE", getPackageName()) == PackageManager.PERMISSION_GRANTED;
            //系统版本小于6.0或者允许应用读写内存的权限，且有读取手机状态权限，则注册个推推送
            if ((Build.VERSION.SDK_INT < 23 || isStorage) && isPhone) {
                PushManager.getInstance().initialize(getApplicationContext(), GetuiPushService.class);
            }
            //注册个推接收消息服务
            PushManager.getInstance().registerPushIntentService(getApplicationContext(), GetuiIntentService.class);
        }
    }
}
