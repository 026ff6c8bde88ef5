/*
 * Shows the printing preferences from context.sputil: success voice, whether the merchant and
 * customer copies print, and each copy's title. They are stored under the same keys the print
 * modules read, with toggles defaulting to false and titles to 商户联 and 顾客联. initViews registers
 * for EventBus and for Bluetooth state broadcasts and then fills the items. onEditFinish refills
 * them after InputTextActivity reports an edited title, and onDestroy undoes both registrations.
 */
package com.zalvivel.lfys.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.InputTextActivity;
import com.zalvivel.lfys.view.circleimageview.SettingCheckItem;
import com.zalvivel.lfys.view.circleimageview.SettingEditItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PrintSettingFragment extends BaseFragment {
    private BluetoothStateReceiver mBluetoothStateReceiver;
    @ViewInject(R.id.sc_success_voice)
    private SettingCheckItem scSuccessVoice;
    @ViewInject(R.id.sc_print_merchant_alliance)
    private SettingCheckItem scPrintMerchantAlliance;
    @ViewInject(R.id.se_merchant_alliance_title)
    private SettingEditItem seMerchantAllianceTitle;
    @ViewInject(R.id.sc_print_customer_alliance)
    private SettingCheckItem scPrintCustomerAlliance;
    @ViewInject(R.id.se_customer_alliance_title)
    private SettingEditItem seCustomerAllianceTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_print_setting;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Registration has to happen before a title edit posts its AllianceEditEvent, otherwise
        // the displayed titles would not refresh.
        EventBus.getDefault().register(this);
        initReceiver();
        fillData();
    }

    /**
     * 联标题编辑完成后刷新
     */
    @Subscribe
    public void onEditFinish(InputTextActivity.AllianceEditEvent event) {
        fillData();
    }

    /**
     * Reads every value afresh, so it shows changes saved elsewhere; the defaults here match those
     * DepositPrintModule and PayPrintModule use when nothing is saved.
     */
    public void fillData() {
        scPrintCustomerAlliance.setChecked(context.sputil.getBoolean(getString(R.string.sp_print_customer_alliance), false));
        scPrintMerchantAlliance.setChecked(context.sputil.getBoolean(getString(R.string.sp_print_merchant_alliance), false));
        seCustomerAllianceTitle.setContent(context.sputil.getString(getString(R.string.sp_customer_alliance_title), "顾客联"));
        seMerchantAllianceTitle.setContent(context.sputil.getString(getString(R.string.sp_merchant_alliance_title), "商户联"));
        scSuccessVoice.setChecked(context.sputil.getBoolean(getString(R.string.sp_success_voice), false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check and the reset keep unregisterReceiver from being called on a receiver
        // that was never registered or was already removed.
        if (mBluetoothStateReceiver != null) {
            context.unregisterReceiver(mBluetoothStateReceiver);
            mBluetoothStateReceiver = null;
        }
    }

    /**
     * 初始化广播
     */
    private void initReceiver() {
        mBluetoothStateReceiver = new BluetoothStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered on the host context for ACTION_STATE_CHANGED, so it stays
        // active until onDestroy removes it.
        context.registerReceiver(mBluetoothStateReceiver, intentFilter);
    }

    class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        }
    }
}
