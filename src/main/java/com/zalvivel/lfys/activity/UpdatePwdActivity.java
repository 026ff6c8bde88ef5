/*
 * Collects the old, new and confirmation passwords, checks them locally, then posts a
 * password-change request. The request carries the stored app key and username, and both passwords
 * are MD5-hashed. The network helper delivers the reply to httpCallBack, which reads the JSON
 * status. Status "1" shows the server message and closes this screen. Any other status shows only
 * the message. Clicks on the OK and back buttons both go through onClick, which then forwards
 * every click to the superclass.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.util.Md5Util;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.util.ScreenManager;

import org.json.JSONObject;

public class UpdatePwdActivity extends NavigationActivity {
    @ViewInject(R.id.edit_pwd)
    private EditText editPwd;

    @ViewInject(R.id.edit_new_pwd)
    private EditText editNewPwd;

    @ViewInject(R.id.edit_confirm_newpwd)
    private EditText editConfirmNewPwd;

    @ViewInject(R.id.btn_ok)
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        // Injection has to follow setContentView so the annotated fields resolve against the
        // inflated layout. initViews depends on this, because btnOk must not be null there.
        ViewUtils.inject(this);

        initViews();

    }

    @Override
    public void initViews() {
        super.initTopNavigationBar();
        ivTopbarLogo.setVisibility(View.GONE);
        btnTopbarSearch.setVisibility(View.GONE);
        btnTopbarBack.setVisibility(View.VISIBLE);

        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_ok :
                updatePwd();
                break;
            case R.id.btn_back :
                ScreenManager.getInstance().popActivity();
                break;
            default :
                break;
        }
        // The superclass handler runs for every click, after the local handling above.
        super.onClick(v);
    }

    private void updatePwd() {
        String oldPwd = editPwd.getText().toString();
        String newPwd = editNewPwd.getText().toString();
        String confirmNewPwd = editConfirmNewPwd.getText().toString();

        // Trimming is used only for the empty checks. The untrimmed text is what gets compared and
        // hashed, so "abc " and "abc" count as different passwords.
        if(TextUtils.isEmpty(oldPwd.trim())) {
            PromptUtil.toast(this, "请输入原密码！");
            return;
        } else if(TextUtils.isEmpty(newPwd.trim())) {
            PromptUtil.toast(this, "请输入新密码！");
            return;
        } else if(TextUtils.isEmpty(confirmNewPwd.trim())) {
            PromptUtil.toast(this, "请输入确认密码！");
            return;
        } else {
            if(newPwd.equals(confirmNewPwd)){

                RequestParams params = new RequestParams();
                params.addBodyParameter("key", sputil.getString("APP_KEY", ""));
                params.addBodyParameter("username", sputil.getString("SP_USERNAME", ""));
                // Only MD5 hashes of the passwords go into the request. If the app key or username
                // is not stored, it is sent as an empty string because of the "" default.
                params.addBodyParameter("password", Md5Util.md5(oldPwd));
                params.addBodyParameter("newpassword", Md5Util.md5(newPwd));

                // The callback is registered before the post so that the reply reaches
                // httpCallBack below.
                netUtil.setHttpCallBack(this);
                netUtil.doPost(getURLById(R.string.updatePwd), params);

            } else {
                PromptUtil.toast(this, "两次输入密码不一致！");
            }
        }
    }

    @Override
    public void httpCallBack(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // json.get returns the raw value, so this matches only when status is the string "1".
            // A numeric 1 takes the else branch.
            if("1".equals(json.get("status"))) {
                PromptUtil.toast(this, json.getString("info"));
                ScreenManager.getInstance().popActivity();

            } else {
                PromptUtil.toast(this, json.getString("info"));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.httpCallBack(result);
    }
}
