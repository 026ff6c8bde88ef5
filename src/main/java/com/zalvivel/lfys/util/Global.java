/*
 * Process-wide static helpers. init must run first: it stores the Context used for resources,
 * inflation, toasts and package queries. It also creates the shared SharedPreferencesUtil that the
 * login, staff, permission and logout helpers (and ClearUtil) read, and caches the screen metrics
 * that dp2px and showToast use. The remaining groups are main-thread dispatch with one reused
 * toast, and status bar styling that shares a single overlay view across activities.
 */
package com.zalvivel.lfys.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvivel.lfys.activity.LoginActivity;
import com.zalvivel.lfys.mpv.bean.ShopStaffBean;
import com.zalvivel.lfys.view.floatBall.ViewManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Global {

    // 屏幕密度
    public static float mDensity;
    // 屏幕宽度
    public static float mScreenWidth;
    // 屏幕高度
    public static float mScreenHeight;

    /**
     * This is null until init runs, and every helper that touches resources depends on it.
     */
    public static Context mContext;
    /**
     * One Toast is reused, so a new message replaces the visible text instead of queueing another
     * toast.
     */
    private static Toast mToast;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whatever thread
     * posts it.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    public static List<Activity> mAllActivity = new ArrayList<>();
    public static SharedPreferencesUtil spUtil;
    public static String mToChatHeadimg;

    public static String getmToChatHeadimg() {
        return mToChatHeadimg;
    }

    public static void setmToChatHeadimg(String mToChatHeadimg) {
        Global.mToChatHeadimg = mToChatHeadimg;
    }

    public static void init(Context context) {
        // mContext must be set before initScreenSize, which reads resources from it.
        mContext = context;
        spUtil = new SharedPreferencesUtil(mContext);
        initScreenSize();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 初始化屏幕宽高
     */
    private static void initScreenSize() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mDensity = metrics.density;
        mScreenHeight = metrics.heightPixels;
        mScreenWidth = metrics.widthPixels;
    }

    /**
     * dp转换px
     */
    public static int dp2px(int dp) {
        // The result is truncated: density 1.5 and 25 dp give 37.5, returned as 37. Before init
        // the density is 0, so every result is 0.
        return (int) (dp * mDensity);
    }

    /**
     * 给一个布局id, 将它转换为View
     */
    public static View inflate(int resId, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the caller adds the
        // view.
        return LayoutInflater.from(mContext).inflate(resId, parent, false);
    }

    /**
     * 给一个布局id, 将它转换为View, ViewGroup为null
     */
    public static View inflate(int resId) {
        return inflate(resId, null);
    }

    /**
     * 返回主线程的handler, 用于执行主线程的任务
     */
    public static Handler getMainHandler() {
        return mHandler;
    }

    /**
     * 判断ui线程还是子线程
     */
    public static boolean isUIThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * ui线程运行action
     * 在主线程执行一个任务
     */
    public static void runOnUIThread(Runnable action) {
        // On the UI thread the action runs immediately. Otherwise it is posted, and this returns
        // before it runs.
        if (isUIThread()) {
            action.run();
        } else {
            mHandler.post(action);
        }
    }

    /**
     * 显示toast
     */
    public static void showToast(final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The toast is created lazily on the first call and then reused.
                if (mToast == null) {
                    mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                }
                mToast.setText(msg);
                //修改toast的位置
                int offsetY = (int) (Global.mScreenHeight * (1 - Constants.SCALE_HEIGHT) / 2) + 36;
                //设置吐司出现的位置
                mToast.setGravity(Gravity.BOTTOM, 0, offsetY);
                mToast.show();
            }
        });
    }

    public static String getString(int resId) {
        return mContext.getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return mContext.getResources().getColor(resId);
    }

    /**
     * 设置透明状态栏
     */
    public static void setNoStatusBarFullMode(Activity activity) {
        // Exactly KitKat makes the bar translucent and removes any overlay added by
        // setStatusBarColor. Lollipop and later also make it transparent. Earlier versions are
        // untouched.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (mStatusBarView != null) {
                ViewGroup decorView = (ViewGroup) activity
                        .findViewById(android.R.id.content);
                decorView.removeView(mStatusBarView);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 设置状态栏padding
     */
    public static void setStatusBarPadding(View v) {
        // Only the top padding is replaced, with the status bar height. The other sides are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = getStatusBarHeight(v.getContext());
            v.setPadding(
                    v.getPaddingLeft(), statusBarHeight, v.getPaddingRight(),
                    v.getPaddingBottom());
        }
    }

    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        // Reads the internal dimen id by reflection. Any failure falls back to 24 dp through
        // dp2px.
        int identifier = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            identifier = Integer.parseInt(field.get(o).toString());
            return context.getResources().getDimensionPixelSize(identifier);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("-------无法获取到状态栏高度");
            return dp2px(24);
        }
    }

    /**
     * There is one overlay view for the whole process. It is detached from its old parent before
     * being added to a new one.
     */
    private static View mStatusBarView;

    public static void setStatusBarColor(Activity activity, int color) {
        // On KitKat only, a bar-height view is added to the top of the content. Its colour is set
        // only when the view is first created. Lollipop and later set the colour through the
        // window.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // 在内容顶部添加一个与状态栏等高的View作为背景色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ViewGroup decorView = (ViewGroup) activity
                        .findViewById(android.R.id.content);
                if (mStatusBarView == null) {
                    mStatusBarView = new View(activity);
                    mStatusBarView.setBackgroundColor(color);
                } else {
                    ViewParent parent = mStatusBarView.getParent();
                    if (parent != null) {
                        ViewGroup mParent = (ViewGroup) parent;
                        if (mParent != null) {
                            mParent.removeView(mStatusBarView);
                        }
                    }
                }
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
                decorView.addView(mStatusBarView, params);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 利用系统api去设置状态栏颜色
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Parses the staff JSON cached in preferences and returns the first entry whose mid equals the
     * argument. It returns null when nothing is cached, nothing matches, or parsing or the loop
     * throws.
     */
    public static ShopStaffBean.StaffBean getStaff(String mid) {
        ShopStaffBean.StaffBean staff = null;
        String shopStaff = spUtil.getString(Constants.SP_SHOP_STAFF, "");
        if (!TextUtils.isEmpty(shopStaff)) {
            try {
                ShopStaffBean bean = new Gson().fromJson(shopStaff, ShopStaffBean.class);
                if (bean != null && bean.isSuccess()) {
                    for (ShopStaffBean.StaffBean b : bean.lists) {
                        if (b.mid.equals(mid)) {
                            staff = b;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return staff;
    }

    /**
     * Login state is just a non-empty stored username, which logout clears.
     */
    public static boolean isLogin() {
        String username = spUtil.getString(Constants.SP_USERNAME, "");
        return !TextUtils.isEmpty(username);
    }
    public static boolean isSetAppkey() {
        String key = spUtil.getString(Constants.SP_APP_KEY, "");
        return !TextUtils.isEmpty(key);
    }

    public static String getMid() {
        return spUtil.getString(Constants.SP_USER_ID, "");
    }

    public static String getSn() {
        try {
            // Reads the ro.serialno system property through reflection and returns "" on any
            // failure. ClearUtil sends this as guid.
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.serialno");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns 0 if the package cannot be found. getVersionName returns "" in that case.
     */
    public static int getVersionCode() {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName() {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logout() {
        // After these writes isLogin returns false. NEW_TASK is set because mContext may not be an
        // Activity.
        spUtil.putString(Constants.SP_USERNAME, "");
        spUtil.putString(Constants.SP_PASSWORD, "");
        spUtil.putString(Constants.SP_STAFF, "");
        new CheckInUtil(mContext).unBindAlias();
        ViewManager.getInstance(mContext).dismiss();
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Job "2" is always allowed. With no rule list stored, everything is allowed. With a list
     * stored, an empty rule is denied and any other rule must match a comma-separated entry
     * exactly. For example, "refund,order" allows "order" but not " order". A denial also shows a
     * toast.
     */
    public static boolean getRule(String rule) {
        if (spUtil.getString(Constants.SP_JOB, "").equals("2")) {
            return true;
        } else {
            String rules = spUtil.getString(Constants.SP_RULE, "");
            // 未配置权限列表时不做限制
            boolean can = true;
            if (!TextUtils.isEmpty(rules)) {
                if (!TextUtils.isEmpty(rule)) {
                    String[] array = rules.split(",");
                    can = Arrays.asList(array).contains(rule);
                } else {
                    can = false;
                }
            }
            if (!can) {
                Global.showToast("没有权限操作, 请联系店长");
            }
            return can;
        }
    }
}
