/*
 * Shows the merchant event setting screen and sets its switch from a boolean saved in shared
 * preferences; the shown code only reads that value.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.view.circleimageview.SettingCheckItem;

public class MerchantEventActivity extends NavigationActivity {
    @ViewInject(R.id.sc_merchant_event)
    private SettingCheckItem scMerchantEvent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_setting);
        ViewUtils.inject(this);

        this.initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initTopNavigationBar();
        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("商家活动设置");
        // The key comes from a string resource, and false is used when nothing has been saved yet.
        boolean isMerchantEvent = sputil.getBoolean(getString(R.string.sp_merchant_event),false);
        scMerchantEvent.setChecked(isMerchantEvent);
    }
}
