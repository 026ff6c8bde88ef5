/*
 * Confirms that a store owner approves an action by logging in through the doLogin API and reading
 * the job code in the reply. checkIsShopOwner first tries the saved credentials; if that account's
 * job is not 2, it opens showCheckOwnerDialog so that another account's name and password can be
 * entered. Both paths send through the activity's shared HttpUtils and decrypt the reply with the
 * payment DES key. On success they call the listener: the saved-account path passes null, and the
 * dialog path passes the returned data id. loadingDialog is shared by both requests, and each
 * onStart overwrites it.
 */
package com.zalvivel.lfys.util;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.BaseActivity;
import com.zalvivel.lfys.view.circleimageview.ActionSheet;

import org.json.JSONObject;

public class ShopOwnerUtil {


    /**
     * The host activity supplies preferences, login state, request building, the HTTP client and
     * the key used to decrypt replies.
     */
    private BaseActivity context;

    private Dialog loadingDialog;

    /**
     * Optional; each success path checks it for null before calling it.
     */
    private onCheckShopOwnerListener listener;

    public ShopOwnerUtil(BaseActivity context) {
        this.context = context;
    }

    public void setListener(onCheckShopOwnerListener listener) {
        this.listener = listener;
    }

    /**
     * 验证店长身份
     * 1.app_key为空的情况下，需要设置支付认证信息
     * 2.当前用户未登录时直接返回
     * 3.已登录时用当前用户登录信息判断是否为店长，不是店长则显示验证对话框
     */
    public void checkIsShopOwner() {
        String userName = context.sputil.getString(Constants.SP_USERNAME, "");
        String password = context.sputil.getString(Constants.REMEBER_PASSWORD, "");
        String appKey = context.sputil.getString(Constants.SP_APP_KEY, "");
        // Without an app key no request is made; the activity is asked to set one, and the
        // listener is not called.
        if (TextUtils.isEmpty(appKey)) {
            context.setAppKey();
            return;
        }
        // When checkLogin returns false, the method returns without sending anything or calling
        // the listener.
        if (!context.checkLogin()) {
            return;
        }
        // The saved password is sent as stored, whereas the dialog path hashes the typed password
        // with Md5Util first.
        String params = "username=" + userName + "&password=" + password;
        RequestParams pay_params = context.getPaymentParams(params);
        context.http.send(HttpRequest.HttpMethod.POST, context.getApiURLById(R.string.doLogin), pay_params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog = PromptUtil.showProgressDialog(context, "正在验证店长权限...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The progress dialog is dismissed before parsing, so it closes even if decryption
                // or JSON parsing throws below.
                loadingDialog.dismiss();
                try {
                    String result = DesUtil.decrypt(responseInfo.result, context.getPaymentDesKey());
                    result = result.trim();
                    JSONObject json = new JSONObject(result);
                    // A status of "1" means the login succeeded, and only then is data.job read.
                    // get returns the raw object, so job matches only when it arrives as the JSON
                    // string "2", not as the number 2.
                    String status = json.getString("status");
                    if ("1".equals(status)) {
                        if (json.getJSONObject("data").get("job").equals("2")) {
                            if (listener != null) {
                                listener.onCheckSuccess(null);
                            }
                        } else if (!json.getJSONObject("data").get("job").equals("2")) {
                            PromptUtil.toast(context, "您不是店长，不能进行此操作");
                            // A logged-in user who is not an owner is offered the manual check
                            // instead.
                            showCheckOwnerDialog();
                        }
                    } else {
                        PromptUtil.toast(context, "验证失败，用户名或密码错误,请重新登录");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.i(e.getExceptionCode() + "");
                PromptUtil.toast(context, "验证失败");
                // A network failure shows a toast and closes the progress dialog; the listener is
                // not called.
                loadingDialog.dismiss();
            }
        });
    }

    public void showCheckOwnerDialog() {
        //创建 dialog
        final Dialog dialog = new ActionSheet(context, R.style.ActionSheetDialog);
        dialog.setCanceledOnTouchOutside(false);
        View inflate = View.inflate(context, R.layout.dialog_check_shop_owner, null);
        final EditText editUserName = (EditText) inflate.findViewById(R.id.edit_username);
        final EditText editPassWord = (EditText) inflate.findViewById(R.id.edit_pwd);
        Button btnOk = (Button) inflate.findViewById(R.id.btn_ok);
        Button btnCancle = (Button) inflate.findViewById(R.id.btn_cancle);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = editUserName.getText().toString().trim();
                String passWord = editPassWord.getText().toString().trim();
                // Both fields are trimmed and must be non-empty before a request is sent; an empty
                // field shows a toast and leaves the sheet open.
                if (TextUtils.isEmpty(userName)) {
                    PromptUtil.toast(context, "店长账号不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(passWord)) {
                    PromptUtil.toast(context, "密码不能为空！");
                    return;
                }
                String params = "username=" + userName + "&password=" + Md5Util.md5(passWord);
                RequestParams pay_params = context.getPaymentParams(params);
                context.http.send(HttpRequest.HttpMethod.POST, context.getApiURLById(R.string.doLogin), pay_params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog = PromptUtil.showProgressDialog(context, "正在验证店长权限...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        try {
                            String result = DesUtil.decrypt(responseInfo.result, context.getPaymentDesKey());
                            JSONObject json = new JSONObject(result);
                            String status = json.getString("status");
                            if ("1".equals(status)) {
                                if (json.getJSONObject("data").get("job").equals("2")) {
                                    // On success the sheet closes, and the listener receives
                                    // data.id, the id of the account that passed the check.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if (null != listener) {
                                        listener.onCheckSuccess(json.getJSONObject("data").getString("id"));
                                    }
                                    PromptUtil.toast(context, "验证成功！");
                                } else {
                                    PromptUtil.toast(context, "用户名或密码错误");
                                }
                            } else {
                                PromptUtil.toast(context, "用户名或密码错误");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        PromptUtil.toast(context, "验证失败！");
                        loadingDialog.dismiss();
                    }
                });
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * Receives the confirmed member id, or null when the currently logged-in account itself was
     * confirmed.
     */
    public interface onCheckShopOwnerListener {
        void onCheckSuccess(String shopmember_id);
    }
}
