/*
 * Gives every screen a common setup. onCreate builds the shared preference, network, HTTP, JSON
 * and image helpers, records the screen width and registers the activity with ScreenManager, and
 * onDestroy undoes that registration. Subclasses that return a layout from getLayoutId get
 * setContentView, view injection and initViews done for them after the helpers exist; other
 * subclasses call these steps themselves. Login, permission and staff lookups read values cached
 * through SharedPreferencesUtil, and the request helpers pair a stored key with its secret to
 * build encrypted form parameters.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.common.HttpCallBack;
import com.zalvivel.lfys.mpv.bean.ShopStaffBean;
import com.zalvivel.lfys.util.Constants;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.NetUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.util.ScreenManager;
import com.zalvivel.lfys.util.SharedPreferencesUtil;
import com.zalvivel.lfys.util.UrlConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.Locale;

/**
 * 所有Activity的基类：提供配置读写、网络请求、权限检查等公共方法。
 * getLayoutId()返回非0时，由onCreate完成setContentView、注入控件和initViews；
 * 返回0时由子类自己完成。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, HttpCallBack {
    /** 请求头中key的名称 */
    private static final String LF_KEY_NAME = "lfkey";

    /**
     * Static, so it holds the pixel width seen by whichever activity last ran onCreate.
     */
    public static int screenWidth;

    /**
     * Set to this in onCreate so that anonymous listeners in subclasses can use it as a Context.
     */
    public BaseActivity context;
    public SharedPreferencesUtil sputil;
    public NetUtil netUtil;
    public HttpUtils http;
    public Gson gson;
    public Intent intent;
    public Dialog loadingDialog;
    public BitmapUtils bitmapUtils;

    /**
     * Lets initEventBus register at most once, and lets onDestroy unregister only when a
     * registration was made.
     */
    private boolean eventBusRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The helpers are built before setContentView and initViews below, so a subclass's
        // initViews can already use them.
        sputil = new SharedPreferencesUtil(this);
        netUtil = new NetUtil(this, this);
        http = new HttpUtils(com.zalvivel.lfys.common.Constants.DEFAULT_TIME_OUT);
        gson = new Gson();
        bitmapUtils = new BitmapUtils(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        ScreenManager.getInstance().pushActivity(this);

        // getLayoutId is 0 in this class, so only subclasses that override it take this path.
        // Injection has to come after setContentView so that the annotated views can be found.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            ViewUtils.inject(this);
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the pushActivity call made in onCreate.
        ScreenManager.getInstance().popActivity(this);
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
    }

    /**
     * 布局id，返回0表示由子类自己设置布局
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * 初始化控件
     */
    protected void initViews() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void httpCallBack(String result) {
    }

    /**
     * 注册EventBus，页面销毁时自动注销
     */
    protected void initEventBus() {
        if (!eventBusRegistered) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

    public void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    public void setTitleText(String title) {
        // Only layouts that contain tv_topbar_title are affected; on other layouts the call does
        // nothing.
        TextView tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    public void launchActivity(Class<?> cls, Bundle bundle) {
        Intent i = new Intent(this, cls);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        startActivity(i);
    }

    /**
     * 设置终端key
     */
    public void setAppKey() {
        startActivity(new Intent(this, SetKeyActivity.class));
    }

    /**
     * 设置商家key
     */
    public void setSellerKey() {
        startActivity(new Intent(this, SetKeyActivity.class));
    }

    /**
     * 是否已登录，未登录时打开登录页
     */
    public boolean checkLogin() {
        // Callers should stop when this returns false, because the login screen has already been
        // started.
        if (TextUtils.isEmpty(sputil.getString(Constants.SP_USERNAME, ""))) {
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;
    }

    /**
     * 是否有某项操作权限：店长(JOB为2)拥有全部权限；未配置权限列表时不做限制
     */
    public boolean getRule(String rule) {
        // Worked cases: a JOB of "2" returns true, and an empty rule list returns true. With rules
        // "a,b", rule "b" returns true, while "c" or an empty rule returns false and shows the
        // toast. The list is split on commas without trimming, so "a, b" holds " b" rather than
        // "b".
        if ("2".equals(sputil.getString(Constants.SP_JOB, ""))) {
            return true;
        }
        String rules = sputil.getString(Constants.SP_RULE, "");
        boolean can = true;
        if (!TextUtils.isEmpty(rules)) {
            if (!TextUtils.isEmpty(rule)) {
                can = Arrays.asList(rules.split(",")).contains(rule);
            } else {
                can = false;
            }
        }
        if (!can) {
            PromptUtil.toast(this, "没有权限操作, 请联系店长");
        }
        return can;
    }

    /**
     * 当前登录员工的mid
     */
    public String getMid() {
        return sputil.getString(Constants.SP_USER_ID, "");
    }

    /**
     * 按mid从缓存的门店员工列表中查找员工，找不到时返回null
     */
    public ShopStaffBean.StaffBean getStaff(String mid) {
        // The cached staff list is read and parsed on every call. A missing list, a response that
        // is not successful, malformed JSON or a null mid all end in null.
        String shopStaff = sputil.getString(Constants.SP_SHOP_STAFF, "");
        if (!TextUtils.isEmpty(shopStaff)) {
            try {
                ShopStaffBean bean = gson.fromJson(shopStaff, ShopStaffBean.class);
                if (bean != null && bean.isSuccess() && bean.lists != null) {
                    for (ShopStaffBean.StaffBean b : bean.lists) {
                        if (b.mid != null && b.mid.equals(mid)) {
                            return b;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void startRequestPermision(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    public void startRequestPermision(String permission, int requestCode) {
        startRequestPermision(new String[]{permission}, requestCode);
    }

    /**
     * 金额格式化为两位小数
     */
    public String formatMoney(double money) {
        // Locale.US keeps a dot as the decimal mark, so 12.5 gives "12.50".
        return String.format(Locale.US, "%.2f", money);
    }

    public String getApiURLById(int resId) {
        // Joins the server host with the path text held in the given string resource.
        return UrlConfig.SERVER_HOST + getString(resId);
    }

    public String getURLById(int resId) {
        return getApiURLById(resId);
    }

    public String getLfKeyName() {
        return LF_KEY_NAME;
    }

    public String getPaymentKey() {
        // Keys are read from preferences on each call, so a newly saved key is used by the next
        // request.
        return sputil.getString(Constants.SP_APP_KEY, "");
    }

    public String getPaymentDesKey() {
        return sputil.getString(Constants.SP_APP_SECRET_KEY, "");
    }

    public String getMemberKey() {
        return sputil.getString("SELLER_KEY", "");
    }

    public String getMemberDesKey() {
        return sputil.getString("SELLER_SECRET_KEY", "");
    }

    /**
     * 收款接口的请求参数：请求头带终端key，明文用终端密钥加密后放在表单字段data中
     */
    public RequestParams getPaymentParams(String params) {
        return getParams(params, getPaymentKey(), getPaymentDesKey());
    }

    /**
     * 会员接口的请求参数：请求头带商家key，明文用商家密钥加密后放在表单字段data中
     */
    public RequestParams getMemberParams(String params) {
        return getParams(params, getMemberKey(), getMemberDesKey());
    }

    /**
     * The clear text is encrypted with desKey and sent as the form field data, while key travels
     * in the lfkey header.
     */
    private RequestParams getParams(String params, String key, String desKey) {
        RequestParams requestParams = new RequestParams("UTF-8");
        requestParams.addHeader(getLfKeyName(), key);
        requestParams.addBodyParameter("data", DesUtil.encrypt(params, desKey));
        return requestParams;
    }
}
