/*
 * Builds an overlay view made of a toggle button and a menu of actions that the user can drag
 * around the screen. Tapping the toggle shows or hides the menu. Tapping a menu entry may first
 * check Global.getRule, then posts a MenuEvent on the default EventBus, opens an activity or asks
 * for confirmation, and hides the menu. Dragging rewrites the shared WindowManager.LayoutParams
 * and pushes them to the WindowManager, so setWindowManager and setParams must both be called
 * before the first touch.
 */
package com.zalvivel.lfys.view.floatBall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.BillActivity;
import com.zalvivel.lfys.activity.OrderSearchActivity;
import com.zalvivel.lfys.activity.ReceivableActivity;
import com.zalvivel.lfys.activity.SettingActivity;
import com.zalvivel.lfys.event.MenuEvent;
import com.zalvivel.lfys.util.ClearUtil;
import com.zalvivel.lfys.util.Global;
import com.zalvivel.lfys.view.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 菜单栏
 */

public class FloatBar extends LinearLayout implements View.OnClickListener {

    /**
     * Raw screen coordinates of the previous touch event. Each move is measured from them and they
     * are then advanced, so the window follows the finger step by step.
     */
    private int lastX, lastY;

    @ViewInject(R.id.float_window)
    private FrameLayout floatWindow;
    @ViewInject(R.id.ll_menu)
    private LinearLayout llMenu;

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    /**
     * Held as the application context, so activities started from it need FLAG_ACTIVITY_NEW_TASK
     * and the bar keeps no Activity alive.
     */
    private Context context;
    private int screenHeight;
    private int screenWidth;

    public FloatBar(Context context) {
        super(context);
        this.context = context.getApplicationContext();
        LayoutInflater.from(context).inflate(R.layout.float_window, this);
        // Injection must run after inflation, since the ViewInject fields are looked up in the
        // inflated layout. init then relies on llMenu and floatWindow being set.
        ViewUtils.inject(this);
        init();
    }

    /**
     * 初始化事件
     */
    private void init() {
        // Every direct child of the menu gets this listener, which is why onClick can hide the
        // menu through view.getParent().
        for (int i = 0; i < llMenu.getChildCount(); i++)
            llMenu.getChildAt(i).setOnClickListener(this);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;// 屏幕宽度（像素）
        screenHeight = metric.heightPixels;    // 屏幕高度（像素）
        floatWindow.setOnClickListener(this);
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Each acting menu entry hides its parent, the menu, once it has run. Entries guarded by
        // Global.getRule return first when the rule is not granted, leaving the menu open and
        // posting nothing.
        switch (view.getId()) {
            case R.id.btn_bill:
                // Rule key "2" gates this entry; when it returns false, no event is posted and no
                // activity opens.
                if (!Global.getRule("2"))
                    return;
                // Subscribers hear about the choice before the activity is started.
                EventBus.getDefault().post(new MenuEvent(BillActivity.class));
                Intent billIntent = new Intent(context, BillActivity.class);
                // Starting an activity from a non-Activity context requires a new task.
                billIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(billIntent);
                ((LinearLayout) view.getParent()).setVisibility(GONE);
                break;
            case R.id.btn_fast_search:
                EventBus.getDefault().post(new MenuEvent(OrderSearchActivity.class));
                Intent orderSearchIntent = new Intent(context, OrderSearchActivity.class);
                orderSearchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(orderSearchIntent);
                ((LinearLayout) view.getParent()).setVisibility(GONE);
                break;
            case R.id.float_window:
                // Looks the menu up through the toggle's parent rather than the llMenu field, then
                // flips it between VISIBLE and GONE.
                LinearLayout menu = (LinearLayout) ((View) view.getParent()).findViewById(R.id.ll_menu);
                if (menu.getVisibility() == View.VISIBLE)
                    menu.setVisibility(View.GONE);
                else
                    menu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_clear:

                // The event is posted as soon as the entry is tapped, before the dialog and
                // whatever the user answers.
                EventBus.getDefault().post(new MenuEvent(ClearUtil.class));
                showConfirmDialog("确认交班结算吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // On confirmation the summary log is fetched. Only when ClearUtil reports
                        // success is the floating bar removed through the ViewManager singleton
                        // and the user logged out, in that order.
                        final ClearUtil clearUtil = new ClearUtil(context);
                        clearUtil.setListener(new ClearUtil.ClearListener() {
                            @Override
                            public void onSuccess() {
                                ViewManager.getInstance(context).dismiss();
                                Global.logout();
                            }
                        });
                        clearUtil.getSummaryLog();
                    }
                });
                ((LinearLayout) view.getParent()).setVisibility(GONE);
                break;
            case R.id.btn_receivable:
                if (!Global.getRule("1"))
                    return;
                EventBus.getDefault().post(new MenuEvent(ReceivableActivity.class));
                Intent receivableIntent = new Intent(context, ReceivableActivity.class);
                receivableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(receivableIntent);
                ((LinearLayout) view.getParent()).setVisibility(GONE);
                break;
            case R.id.btn_setting:
                if (!Global.getRule("19"))
                    return;
                EventBus.getDefault().post(new MenuEvent(SettingActivity.class));
                Intent settingIntent = new Intent(context, SettingActivity.class);
                settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingIntent);
                ((LinearLayout) view.getParent()).setVisibility(GONE);
                break;
            case R.id.btn_quit:
                showConfirmDialog("确认退出系统吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming ends the whole process with status 0. Declining does nothing
                        // more, and the menu has already been hidden right after the dialog was
                        // shown.
                        System.exit(0);
                    }
                });
                ((LinearLayout) view.getParent()).setVisibility(GONE);
                break;
        }
    }

    /**
     * 显示确认框
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener positiveEvent) {
        // Only the positive button carries a caller action; nothing runs on any other choice.
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(msg);
        dialog.setPositiveEvent(positiveEvent);
        dialog.setSystemWindow();
        dialog.show();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 处理移动
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // ACTION_DOWN records the start point, and each ACTION_MOVE shifts the window by the
        // finger's delta. x is subtracted because ViewManager places the window with right
        // gravity, so x counts from the right edge: moving the finger 10 px right turns x = 50
        // into 40, and the bar moves 10 px right. y is added because it counts down from the top.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                params.x = params.x - dx;
                params.y = params.y + dy;
                windowManager.updateViewLayout(this, params);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
        }
        // Defers to the default interception result, so moving the window does not take the touch
        // away from the child buttons.
        return super.onInterceptTouchEvent(event);
    }
}
