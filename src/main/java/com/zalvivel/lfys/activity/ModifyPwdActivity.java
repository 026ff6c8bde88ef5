/*
 * Changes the logged-in staff member's password. A click on btn_ok checks the login and the three
 * fields, then posts the username with MD5 hashes of the old and new passwords to the editStaff
 * endpoint. The reply is DES-decrypted with the payment key and parsed as JSON. Status "1" shows
 * the server's message and closes the screen, while any other status only shows the message.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.common.HttpCallBack;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.Md5Util;
import com.zalvivel.lfys.util.PromptUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends NavigationActivity {
    @ViewInject(R.id.edit_old_pwd)
    private EditText editOldPwd;
    @ViewInject(R.id.edit_new_pwd)
    private EditText editNewPwd;
    @ViewInject(R.id.edit_cmf_pwd)
    private EditText editCmfPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initTopNavigationBar();
        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("设置密码");
    }

    /**
     * Only btn_ok is handled here, and every other id is left to the parent's handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id){
            case R.id.btn_ok:
                modify();
                break;
            default:
                break;
        }
    }

    private void modify() {
        // When checkLogin fails, this returns with no message of its own.
        if(!checkLogin()){
            return;
        }
        String oldPwd = editOldPwd.getText().toString();
        String newPwd = editNewPwd.getText().toString();
        String cmfPwd = editCmfPwd.getText().toString();

        // The inputs are not trimmed, so a password of only spaces passes these checks.
        if(TextUtils.isEmpty(oldPwd)){
            PromptUtil.toast(context,"请输入旧密码");
            return;
        }
        if(TextUtils.isEmpty(newPwd)){
            PromptUtil.toast(context,"请输入新密码");
            return;
        }
        // The confirm field is only compared with the new one, so an empty confirm fails here as a
        // mismatch.
        if(!newPwd.equals(cmfPwd)){
            PromptUtil.toast(context,"两次输入密码不一致");
            return;
        }

        // The username comes from the SP_USERNAME preference, or is empty if unset. Both passwords
        // are sent as MD5 hashes rather than raw text.
        String params = "username="+sputil.getString("SP_USERNAME","")+"&password="+Md5Util.md5(oldPwd)+"&new_password="+Md5Util.md5(newPwd);
        RequestParams requestParams=context.getPaymentParams(params);
        // The callback is set on the shared netUtil, so it must be in place before doPost sends
        // the request.
        netUtil.setHttpCallBack(new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    String responseResult= DesUtil.decrypt(result,getPaymentDesKey());
                    JSONObject data=new JSONObject(responseResult);
                    // data.get returns an Object, so this matches only when status is the string
                    // "1" and not the number 1.
                    if("1".equals(data.get("status"))){
                        PromptUtil.toast(context,data.getString("info"));
                        finish();
                    }else{
                        PromptUtil.toast(context,data.getString("info"));
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed only logs the error and leaves the screen open
                    // with no message.
                    e.printStackTrace();
                }
            }
        });
        netUtil.doPost(getApiURLById(R.string.editStaff),requestParams);
    }
}
