/*
 * Login screen that sends the entered username and password to the staff-login endpoint and, on
 * success, loads merchant details before leaving. login() checks the fields and sends the request
 * through a CommonPresenter, with this activity as the view. The reply arrives in onDataLoaded,
 * which stores the user fields, re-runs the app's check-in, saves or clears the remembered
 * username and calls getUserOtherInfo for a second request. That second reply stores the merchant
 * key and shop data. Where the screen goes next depends on whether a key was stored before this
 * login.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.GetShopInfoEntity;
import com.zalvivel.lfys.entity.resp.LoginEntity;
import com.zalvivel.lfys.mpv.bean.LoginBean;
import com.zalvivel.lfys.mpv.bean.MerServiceBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.Md5Util;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.util.ScreenManager;

import java.util.Map;
import java.util.TreeMap;

public class LoginActivity extends BaseActivity implements BaseView<LoginBean> {

    private String username, password;

    @ViewInject(R.id.tv_init_appkey)
    private TextView tvInitKey;
    @ViewInject(R.id.edit_username)
    private EditText editUsername;
    @ViewInject(R.id.edit_pwd)
    private EditText editPwd;
    @ViewInject(R.id.btn_login)
    private Button btnLogin;
    @ViewInject(R.id.tv_version)
    private TextView tvVersion;
    @ViewInject(R.id.cbx_remerber_account)
    private CheckBox cbxRemerberAccount;
    @ViewInject(R.id.tv_shop_name)
    private TextView tvShopName;

    /**
     * The APP_KEY value read when login was pressed; it is written back unchanged on success.
     */
    private String key;

    private LoginEntity loginEntity;
    private GetShopInfoEntity getShopEntity;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void onDataLoaded(LoginBean bean) {
        // A null or failed reply does nothing, so the user stays on this screen with the fields as
        // typed.
        if (bean != null && bean.isSuccess()) {
            sputil.putString("SP_USER_ID", bean.mid);
            sputil.putString("SP_TRUENAME", bean.truename);
            sputil.putString("SP_USERNAME", username);
            sputil.putString("JOB", bean.job);
            // Stores the MD5 digest of the password, not the password itself.
            sputil.putString("REMEBER_PASSWORD", Md5Util.md5(password));
            sputil.putString("SP_RULE", bean.rule_id);
            sputil.putString("APP_KEY", key);

            MyApplication app = (MyApplication) getApplication();
            // On every successful login, resetCheckIn is called and then checkIn, for the user
            // just stored.
            app.resetCheckIn();
            app.checkIn();

            // initViews ticks this checkbox by default (IS_REMEBER_USERNAME read with default
            // true), so the username is remembered unless the user unticks it.
            if (cbxRemerberAccount.isChecked()) {
                sputil.putString("REMEBER_USERNAME", username);
                sputil.putBoolean("IS_REMEBER_USERNAME", true);
            } else {
                sputil.putString("REMEBER_USERNAME", "");
                sputil.putBoolean("IS_REMEBER_USERNAME", false);
            }

            // Chained after the login reply, so the merchant request runs with the user fields
            // already stored.
            getUserOtherInfo();
        }
    }

    @Override
    public void initViews() {
        cbxRemerberAccount.setChecked(sputil.getBoolean("IS_REMEBER_USERNAME", true));

        // Shows the nickname and shop name saved by the previous successful login, one per line;
        // both are empty before the first one.
        tvShopName.setText(sputil.getString("NICKNAME", "") + "\n" + sputil.getString("SHOPNAME", ""));

        editUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Drawable d;
                int color;
                // Focus swaps the left icon and the text colour between the "on" and normal
                // variants.
                if (hasFocus) {
                    d = getResources().getDrawable(R.drawable.icon_login_user_on);
                    color = getResources().getColor(R.color.edit_text_focus);
                } else {
                    d = getResources().getDrawable(R.drawable.icon_login_user);
                    color = getResources().getColor(R.color.edit_text_normal);
                }
                // setCompoundDrawables draws nothing without explicit bounds, so the icon's
                // minimum size is set first.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                editUsername.setCompoundDrawables(d, null, null, null);
                editUsername.setTextColor(color);
            }
        });

        editPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Drawable d;
                int color;
                if (hasFocus) {
                    d = getResources().getDrawable(R.drawable.icon_login_lock_on);
                    color = getResources().getColor(R.color.edit_text_focus);
                } else {
                    d = getResources().getDrawable(R.drawable.icon_login_lock);
                    color = getResources().getColor(R.color.edit_text_normal);
                }
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                editPwd.setCompoundDrawables(d, null, null, null);
                editPwd.setTextColor(color);
            }
        });

        btnLogin.setOnClickListener(this);
        // Read with default false here, unlike the checkbox above, so the field stays blank on a
        // fresh install.
        if (sputil.getBoolean("IS_REMEBER_USERNAME", false)) {
            editUsername.setText(sputil.getString("REMEBER_USERNAME", ""));
        }

        // If the package name is not found, the error is only logged and the version label keeps
        // its layout text.
        try {
            String version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            tvVersion.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_init_appkey:
                setAppKey();
                break;
        }

        // The base class handles the click after this screen's own cases.
        super.onClick(v);
    }

    private void login() {
        // Read before the request so that onDataLoaded can store the same value and
        // getUserOtherInfo can tell whether a key existed.
        key = sputil.getString("APP_KEY", "");

        username = editUsername.getText().toString();
        password = editPwd.getText().toString();

        // Both fields must be non-empty; they are not trimmed, so a single space passes.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            BasePresenter presenter = new CommonPresenter<LoginBean>(this, context, LoginBean.class);
            // TreeMap keeps the parameters sorted by name.
            Map<String, String> params = new TreeMap<>();
            params.put("service", "staff.login");
            params.put("username", username);
            params.put("pwd", password);
            presenter.getData(params, "bsapi/merchant/staff_login");
        } else {
            PromptUtil.toast(LoginActivity.this, "用户名或密码不可为空！");
        }
    }

    private void getUserOtherInfo() {
        BaseView<MerServiceBean> view = new BaseView<MerServiceBean>() {
            @Override
            public void onDataLoaded(MerServiceBean bean) {
                if (bean != null && bean.isSuccess()) {
                    // onDataLoaded rewrote APP_KEY with the value read in login(), so oldKey is
                    // empty exactly when no key was stored before this attempt.
                    String oldKey = sputil.getString("APP_KEY", "");
                    sputil.putString("APP_KEY", bean.apikey);
                    sputil.putString("COMPANY", bean.company);
                    sputil.putString("SHOPNAME", bean.shopname);
                    sputil.putString("NICKNAME", bean.nickname);
                    sputil.putString("DEVICENAME", bean.devicename);
                    sputil.putString("SP_SN", bean.sn);
                    sputil.putString("SP_TYPE", bean.type);

                    PromptUtil.toast(LoginActivity.this, "登录成功！");
                    // With no earlier key, the screen finishes back to the activity below it. With
                    // a key, it starts HomeActivity and passes that class to
                    // ScreenManager.popAfterActivity.
                    if(TextUtils.isEmpty(oldKey)){
                        finish();
                    }else {
                        intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        ScreenManager.getInstance().popAfterActivity(HomeActivity.class);
                    }
                }
            }
        };

        BasePresenter presenter = new CommonPresenter<MerServiceBean>(view, context, MerServiceBean.class);
        Map<String, String> params = new TreeMap<>();
        params.put("service", "mer.service");
        presenter.getData(params, "bsapi/merchant/mer_service");
    }
}
