/*
 * Tracks open Activities in a single shared stack so that screens can be closed in bulk.
 * Activities are pushed once and removed by the popActivity methods. The methods that close
 * screens finish an Activity only if it is not already finishing or destroyed, so calling them
 * during an Activity's own teardown does not finish it twice.
 */
package com.zalvivel.lfys.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理：每个BaseActivity创建时入栈，销毁时出栈
 */
public class ScreenManager {
    private static ScreenManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * 入栈
     */
    public void pushActivity(Activity activity) {
        // Duplicates are ignored, so one Activity never sits twice in the stack.
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.push(activity);
        }
    }

    /**
     * 关闭栈顶的Activity
     */
    public void popActivity() {
        if (!activityStack.isEmpty()) {
            finish(activityStack.pop());
        }
    }

    /**
     * 移出指定Activity，尚未关闭的同时关闭
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            finish(activity);
        }
    }

    /**
     * 关闭位于指定类型(最上面的一个)之上的所有Activity；栈中没有该类型时不做处理
     */
    public void popAfterActivity(Class<?> cls) {
        // Without this check, the loop below would finish every Activity in the stack.
        if (!isEsixt(cls)) {
            return;
        }
        // Matches the exact class, not subclasses, and stops at the topmost match, which stays
        // open.
        while (!activityStack.isEmpty() && !activityStack.peek().getClass().equals(cls)) {
            finish(activityStack.pop());
        }
    }

    /**
     * 栈中是否有该类型的Activity
     */
    public boolean isEsixt(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭所有Activity
     */
    public void exit() {
        while (!activityStack.isEmpty()) {
            finish(activityStack.pop());
        }
    }

    private void finish(Activity activity) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }
}
