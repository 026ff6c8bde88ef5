/*
 * Lets the user replace the stored terminal key and secret, checking them with the server before
 * saving. A click passes a rule check and local validation. It then either sends the request
 * directly or, the first time, asks for confirmation and runs ClearUtil's summary-log step, whose
 * success sets isClear and sends the request. On a successful reply the new keys and merchant
 * details are saved, the stored login fields are blanked and the app returns to the login screen.
 */
package com.zalvivel.lfys.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.LoginActivity;
import com.zalvivel.lfys.mpv.bean.MerServiceBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.ClearUtil;
import com.zalvivel.lfys.util.Global;
import com.zalvivel.lfys.view.ConfirmDialog;
import com.zalvivel.lfys.view.LoadingDialog;
import com.zalvivel.lfys.view.floatBall.ViewManager;

import java.util.Map;
import java.util.TreeMap;

public class AppkeySettingFragment extends BaseFragment {
    @ViewInject(R.id.edit1)
    private EditText editAppkey;
    @ViewInject(R.id.edit2)
    private EditText editSecretKey;
    @ViewInject(R.id.btn_ok)
    private Button btnOk;

    /**
     * Starts false and becomes true only after a successful clear, so later clicks on this
     * fragment instance skip the confirmation and the clearing.
     */
    private boolean isClear;

    @Override
    protected void initViews() {
        super.initViews();
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Returns silently when rule "18" is not granted, so the button appears to do nothing.
            if (!Global.getRule("18")) {
                return;
            }
            if (!checkInput()) {
                return;
            }
            if (isClear) {
                setAppkey();
            } else {
                ConfirmDialog dialog = new ConfirmDialog(context, null);
                dialog.setMessage("切换终端key前请先结算");
                dialog.setPositiveEvent(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClearUtil clearUtil = new ClearUtil(context);
                        clearUtil.setListener(new ClearUtil.ClearListener() {
                            @Override
                            public void onSuccess() {
                                isClear = true;
                                setAppkey();
                            }
                        });
                        clearUtil.getSummaryLog();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Both inputs are trimmed before checking. Only an exact repeat of both saved values is
     * refused; changing just one passes, e.g. the same key with a new secret.
     */
    private boolean checkInput() {
        String appkey = editAppkey.getText().toString().trim();
        String secrectKey = editSecretKey.getText().toString().trim();
        String savedAppkey = context.sputil.getString("APP_KEY", "");
        String savedSecretKey = context.sputil.getString("APP_SECRET_KEY", "");

        if (TextUtils.isEmpty(appkey)) {
            editAppkey.setError(editAppkey.getHint());
            return false;
        } else if (TextUtils.isEmpty(secrectKey)) {
            editSecretKey.setError(editSecretKey.getHint());
            return false;
        } else if (appkey.equals(savedAppkey) && secrectKey.equals(savedSecretKey)) {
            editSecretKey.setError("输入的key不能与原key一样");
            return false;
        }
        return true;
    }

    /**
     * 发送获取appkey请求
     */
    private void setAppkey() {
        // The fields are read again here, so edits made while the confirmation or clearing was
        // pending are what gets sent.
        final String appkey = editAppkey.getText().toString().trim();
        final String secrectKey = editSecretKey.getText().toString().trim();

        final LoadingDialog ld = new LoadingDialog(context);
        BaseView<MerServiceBean> view = new BaseView<MerServiceBean>() {
            @Override
            public void onDataLoaded(MerServiceBean result) {
                // The dialog is closed first on every reply, whatever the outcome.
                if (ld != null && ld.isShowing()) {
                    ld.dismiss();
                }
                if (result != null) {
                    if (result.isSuccess()) {
                        context.sputil.putString("APP_KEY", appkey);
                        context.sputil.putString("APP_SECRET_KEY", secrectKey);
                        context.sputil.putString("COMPANY", result.company);
                        context.sputil.putString("SHOPNAME", result.shopname);
                        context.sputil.putString("NICKNAME", result.nickname);
                        context.sputil.putString("DEVICENAME", result.devicename);
                        Global.showToast("设置成功，请重新登录");

                        // The saved username, password and staff are blanked so the login screen
                        // starts empty for the new key. The floating view is then dismissed and
                        // this activity finished.
                        context.sputil.putString("SP_USERNAME", "");
                        context.sputil.putString("SP_PASSWORD", "");
                        context.sputil.putString("SP_STAFF", "");
                        context.launchActivity(LoginActivity.class, null);
                        ViewManager.getInstance(context).dismiss();
                        context.finish();
                    } else {
                        // Status codes 3000 and 3900 get a fixed message asking for the key again;
                        // other failures show the server's message.
                        if ("3000".equals(result.status) || "3900".equals(result.status)) {
                            Global.showToast("key无效,请重新输入");
                        } else {
                            Global.showToast(result.message);
                        }
                    }
                } else {
                    Global.showToast("请求失败，请重试");
                }
            }
        };

        BasePresenter basePresenter = new CommonPresenter<MerServiceBean>(view,context,MerServiceBean.class);
        // The presenter's own loading indicator is turned off because ld, shown just before the
        // request, is dismissed in onDataLoaded.
        basePresenter.setShowLoading(false);
        // TreeMap iterates its keys in sorted order: apikey, secrect_key, service.
        Map<String,String> info = new TreeMap<>();
        info.put("service", "mer.service");
        info.put("apikey", appkey);
        info.put("secrect_key", secrectKey);
        ld.show();
        basePresenter.getData(info,"bsapi/merchant/mer_service");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_appkey_setting;
    }
}
