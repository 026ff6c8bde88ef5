/*
 * Shows the logged-in account's username, merchant, store and device from saved preferences, and
 * offers logout. Logout asks for confirmation, then runs ClearUtil's summary-log step. Only its
 * success callback finishes the screen, logs out and shows a toast.
 */
package com.zalvivel.lfys.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.util.ClearUtil;
import com.zalvivel.lfys.util.Global;
import com.zalvivel.lfys.view.ConfirmDialog;

public class AccountSettingFragment extends BaseFragment {
    @ViewInject(R.id.btn_logout)
    private Button btnLogout;
    @ViewInject(R.id.tv_login_account)
    private TextView tvLoginAccount;
    @ViewInject(R.id.tv_merchant_name)
    private TextView tvMerchantName;
    @ViewInject(R.id.tv_store_name)
    private TextView tvStoreName;
    @ViewInject(R.id.tv_device_name)
    private TextView tvDeviceName;

    @Override
    protected void initViews() {
        super.initViews();
        // The fragment itself handles the click in onClick below.
        btnLogout.setOnClickListener(this);
        fillData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_logout) {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setMessage(getString(R.string.logout_message));
            dialog.setPositiveEvent(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The session ends only from onSuccess, so if clearing never reports success
                    // the user stays logged in and on this screen.
                    ClearUtil clearUtil = new ClearUtil(context);
                    clearUtil.setListener(new ClearUtil.ClearListener() {
                        @Override
                        public void onSuccess() {
                            context.finish();
                            Global.logout();
                            Global.showToast("退出成功");
                        }
                    });
                    clearUtil.getSummaryLog();
                }
            });
            dialog.show();
        }
    }

    /**
     * 填充数据
     */
    private void fillData() {
        // When nobody is logged in, the text views keep their layout defaults. fillData runs once
        // from initViews, so this class does not refresh them later.
        if (!Global.isLogin()) {
            return;
        }
        tvLoginAccount.setText(context.sputil.getString("SP_USERNAME", ""));
        tvMerchantName.setText(context.sputil.getString("NICKNAME", ""));
        tvStoreName.setText(context.sputil.getString("SHOPNAME", ""));
        // The device label combines name and key, e.g. DEVICENAME "POS1" and APP_KEY "K9" give
        // "POS1(K9)".
        tvDeviceName.setText(context.sputil.getString("DEVICENAME", "") + "(" + context.sputil.getString("APP_KEY", "") + ")");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_setting;
    }
}
