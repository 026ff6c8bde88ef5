/*
 * Application subclass that extends the base application. On creation it registers itself with
 * EventBus, sets which LogUtils levels print, creates a preferences helper and starts crash
 * reporting. A TTSEvent starts text-to-speech, but only when both storage-write and phone-state
 * permissions are granted. A ClientIdEvent carrying an id, or a successful check-in, binds the
 * push alias from the APP_KEY preference. Alias binding retries every ten seconds while it fails.
 * checkIn retries three seconds after each failure until currentTime reaches MAX_TIMES, and
 * resetCheckIn starts the count again.
 */
package com.zalvivel.lfys.activity;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.util.LogUtils;
import com.zalvivel.lfys.event.ClientIdEvent;
import com.zalvivel.lfys.event.TTSEvent;
import com.zalvivel.lfys.tts.TTSUtil;
import com.zalvivel.lfys.util.CheckInUtil;
import com.zalvivel.lfys.util.SharedPreferencesUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyApplication extends com.zalvivel.lfys.MyApplication {
    /** 允许签到多少次*/
    private final int MAX_TIMES =20;

    /**
     * Counts failed check-ins since the last resetCheckIn, and is compared against MAX_TIMES.
     */
    private int currentTime=0;

    private SharedPreferencesUtil spUtil=null;
    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here lets the @Subscribe methods below receive events for the whole life of
        // the application.
        EventBus.getDefault().register(this);
        // Error, info and debug logs print, while verbose and warning logs are switched off.
        LogUtils.allowE = true;
        LogUtils.allowI = true;
        LogUtils.allowD = true;
        LogUtils.allowV = false;
        LogUtils.allowW = false;
        spUtil = new SharedPreferencesUtil(this);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }

    @Subscribe
    public void onInitTTs(TTSEvent event){
        this.initTTS();
    }

    /**
     * 初始化TTS
     *
     */
    private void initTTS() {
        boolean permissionWriteToExternalStorage = false;
        boolean permissionReadPhoneState = false;

        PackageManager pm = getPackageManager();
        if (pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            permissionWriteToExternalStorage = true;
        }
        if (pm.checkPermission("android.permission.READ_PHONE_STATE", getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            permissionReadPhoneState = true;
        }

        // If either permission is missing, the event is ignored and TTS stays uninitialised until
        // another TTSEvent arrives.
        if (permissionWriteToExternalStorage && permissionReadPhoneState) {
            TTSUtil.getInstance(this).initialTts();
        }
    }


    @Subscribe
    public void onReceiveClientId(ClientIdEvent event) {
        if (event == null) {
            return;
        }
        // An event without a client id does nothing, so the alias is bound only once an id has
        // been reported.
        if (TextUtils.isEmpty(event.clientId)) {
            return;
        }
        setAlias();
    }

    /**
     * 签到，失败后每3秒重试
     */
    public void checkIn(){
        // For example, after 20 failures this returns at once without trying again.
        if(currentTime>=MAX_TIMES){
            return;
        }
        CheckInUtil checkInUtil = new CheckInUtil(this);
        checkInUtil.setCallback(new CheckInUtil.CheckInCallback() {
            @Override
            public void onSuccess() {
                LogUtils.i("签到成功");
                // The bind itself does not use this local value, because setAlias reads APP_KEY
                // from preferences.
                String alias = "clipboard";
                if (!TextUtils.isEmpty(alias)) {
                    setAlias();
                }

            }

            @Override
            public void onFail() {
                LogUtils.i("签到失败,3秒后再签到");
                // The count is raised before the retry is scheduled, so the twentieth failure is
                // the last retry that goes ahead.
                currentTime+=1;
                // The no-argument Handler posts to the looper of the thread running onFail.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkIn();
                    }
                },3000);
            }
        });
        checkInUtil.checkIn();

    }

    public void resetCheckIn(){
        currentTime=0;
    }

    private void setAlias() {
        // A fresh helper is built here, rather than using the spUtil field.
        SharedPreferencesUtil sp=new SharedPreferencesUtil(this);

        String userId = sp.getString("APP_KEY", "");
        // With no APP_KEY saved, nothing is bound and no retry is scheduled.
        if (!TextUtils.isEmpty(userId)) {
            boolean bindAlias = PushManager.getInstance().bindAlias(MyApplication.this, userId);
            // A failed bind retries after ten seconds, with no limit on the number of attempts.
            if (!bindAlias) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAlias();
                    }
                }, 10000);
            } else {
                LogUtils.i("别名设置成功");
            }
        }

    }
}
