/*
 * Shows the single-item coupon setting screen under a titled top bar. Its switch starts from a
 * stored boolean preference and is unchecked when that key has never been saved.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.view.circleimageview.SettingCheckItem;

public class VoucherSettingActivity extends NavigationActivity {
    @ViewInject(R.id.sc_voucher)
    private SettingCheckItem scVoucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        ViewUtils.inject(this);

        initViews();
    }

    @Override
    public void initViews() {
        // The base view setup runs before the top bar is initialised and retitled.
        super.initViews();
        super.initTopNavigationBar();
        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("单品券设置");

        // The preference key comes from a string resource, so writers of this flag must use the
        // same resource to stay in sync.
        boolean open = sputil.getBoolean(getResources().getString(R.string.sp_open_voucher), false);
        scVoucher.setChecked(open);
    }
}
