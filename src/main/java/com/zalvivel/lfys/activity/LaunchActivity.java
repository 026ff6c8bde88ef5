/*
 * Splash screen that checks the storage and phone-state permissions, then after a fixed delay
 * opens either the guide or the home screen. When both permissions are already granted, it moves
 * on at once, registers the push services and runs the application's checkIn. Otherwise it
 * requests them and continues from onRequestPermissionsResult, which goes on to the next screen
 * whether or not they were granted. next() first runs checkTimeOut, which clears the saved
 * credentials when more than seven days have passed since the stored launch time.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.common.Constants;
import com.zalvivel.lfys.service.GetuiIntentService;
import com.zalvivel.lfys.service.GetuiPushService;
import com.zalvivel.lfys.util.ScreenManager;

public class LaunchActivity extends BaseActivity {
    /**
     * Request code passed to the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int RESULT_FOR_PERMISSION = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        ViewUtils.inject(this);
        initViews();
        checkPermiison();
    }

    private void checkPermiison() {
        PackageManager pm = getPackageManager();
        boolean canWriteStorage = pm.checkPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean canReadPhoneState = pm.checkPermission(
                "android.permission.READ_PHONE_STATE", getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (canWriteStorage && canReadPhoneState) {
            next();
            registerGetui();
            ((MyApplication) getApplication()).checkIn();
        } else {
            startRequestPermision(new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE"}, RESULT_FOR_PERMISSION);
        }
    }

    private void next() {
        checkTimeOut();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // An empty first-launch flag routes to the guide; any stored value skips it.
                if (TextUtils.isEmpty(sputil.getString("SP_ISFIRST_LAUNCH_APP", ""))) {
                    intent = new Intent(context, GuideActivity.class);
                } else {
                    intent = new Intent(context, HomeActivity.class);
                }
                startActivity(intent);
                // Runs after startActivity, so the next screen is already launched when this
                // splash is popped through ScreenManager.
                ScreenManager.getInstance().popActivity();
            }
        }, Constants.LAUNCH_DELAY_MILLS.intValue());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == RESULT_FOR_PERMISSION) {
            // The length is checked first so that a short or empty grantResults cannot index out
            // of range. Push registration and checkIn run only when both permissions are granted.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                registerGetui();
                ((MyApplication) getApplication()).checkIn();
            }
            // Runs whatever the outcome, so the app gets past the splash even when permissions are
            // denied.
            next();
        }
    }

    private void registerGetui() {
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GetuiIntentService.class);
    }

    @Override
    public void initViews() {

    }

    /**
     * 清除上次登陆信息
     */
    private void checkTimeOut() {
        // The "0" default makes a first run skip the expiry check.
        long loginTime = Long.parseLong(sputil.getString("SP_LAUNCH_TIME", "0"));
        if (loginTime != 0) {
            long currentTime = System.currentTimeMillis();
            long nd = 1000 * 24 * 60 * 60;
            long diff = currentTime - loginTime;
            // nd is one day in milliseconds (86,400,000), so the threshold is 604,800,000 ms. A
            // gap of eight days clears the username, password and staff entries; a gap of six
            // keeps them.
            if (diff > 7 * nd) {
                sputil.putString("SP_USERNAME", "");
                sputil.putString("SP_PASSWORD", "");
                sputil.putString("SP_STAFF", "");
            }
        }

        // Overwritten on every launch, so the seven days are counted from the previous launch, not
        // from the last login.
        sputil.putString("SP_LAUNCH_TIME", System.currentTimeMillis() + "");
    }
}
