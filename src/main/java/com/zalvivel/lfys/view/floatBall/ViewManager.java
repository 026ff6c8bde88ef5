/*
 * Keeps one shared instance that owns the FloatBar overlay and its window layout parameters, and
 * adds the bar to or removes it from the system WindowManager. The first getInstance call builds
 * the instance from the application context, creating the bar and its parameters. showFloatBall
 * also initialises the push SDK and adds the bar once, and dismiss removes it. FloatBar reads and
 * changes the same floatBallParams object while it is dragged.
 */
package com.zalvivel.lfys.view.floatBall;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.zalvivel.lfys.service.GetuiPushService;

import java.lang.reflect.Field;

/**
 * 管理悬浮按钮和菜单
 * 设计为单例
 */

public class ViewManager {

    private WindowManager windowManager;
    private Context context;

    /**
     * Guards against adding the same view twice. dismiss resets it, so a later showFloatBall adds
     * the bar again.
     */
    private boolean isAdded = false;//标记按钮是否已经添加进系统

    private WindowManager.LayoutParams floatBallParams;
    private WindowManager.LayoutParams floatMenuParams;

    private FloatBar floatBar;


    private static ViewManager manager = null;

    /**
     * 获得单例实例
     */
    public static ViewManager getInstance(Context context) {
        // Created lazily, so the context passed on the first call decides the instance and later
        // arguments are ignored.
        if (manager == null) {
            manager = new ViewManager(context);
        }
        return manager;
    }


    private ViewManager(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * 初始 FloatBar
     */
    public void init() {
        //获得WindowManager
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //初始化一个 View，里面包含悬浮按钮和菜单
        floatBar = new FloatBar(context);

        // Each init call builds a new FloatBar, but the parameters are created only once, so
        // re-initialising keeps the last dragged position.
        if (floatBallParams == null) {
            floatBallParams = new WindowManager.LayoutParams();
            // TYPE_APPLICATION_OVERLAY is required for overlays from Android O on; older versions
            // use TYPE_SYSTEM_ALERT.
            floatBallParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // Not focusable and not touch-modal, so touches outside the bar and key input still
            // reach whatever is underneath.
            floatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            floatBallParams.format = PixelFormat.TRANSLUCENT;
            floatBallParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            floatBallParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            floatBallParams.y = 0;
            // With right-top gravity, x is the distance from the right edge. It starts at the
            // status bar height, or at the edge when that lookup returns 0.
            floatBallParams.x = getStatusHeight();
            floatBallParams.gravity = Gravity.RIGHT | Gravity.TOP;
        }

        floatBar.setWindowManager(windowManager);
        floatBar.setParams(floatBallParams);
    }

    /**
     * 将 floatBall 添加到窗口管理器
     */
    public void showFloatBall() {
        // The push SDK is initialised on every call, even when the bar is already shown.
        PushManager.getInstance().initialize(context.getApplicationContext(), GetuiPushService.class);
        if (!isAdded) {
            windowManager.addView(floatBar, floatBallParams);
            isAdded = true;
        }
    }

    /**
     * 删除 FloatBar.
     */
    public void dismiss() {
        windowManager.removeView(floatBar);
        isAdded = false;
    }

    /**
     * 获取屏幕宽度
     */
    public int getScreenWidth() {
        // getSize fills the point with the display size in pixels, so x is the width here and y
        // the height below.
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point.x;
    }

    /**
     * 获取屏幕高度
     */
    public int getScreenHeight() {
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point.y;
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusHeight() {
        // Reads the platform's internal status_bar_height dimension id by reflection and resolves
        // it to pixels. Any exception, such as the class or field not being reachable, yields 0.
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimen = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resId = (Integer) field.get(dimen);
            return context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            return 0;
        }
    }

}
