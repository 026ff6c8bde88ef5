/*
 * Shows a single prepay switch read from the sp_prepay preference. When the screen is destroyed,
 * it posts a DepositSettingEvent only if the stored value now differs from the one read at start.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.event.DepositSettingEvent;
import com.zalvivel.lfys.view.circleimageview.SettingCheckItem;

import org.greenrobot.eventbus.EventBus;

public class DepositSettingActivity extends NavigationActivity {

	@ViewInject(R.id.sc_prepay)
	private SettingCheckItem scPrepay;
	/**
	 * Snapshot of the stored flag taken in initViews; onDestroy compares the current value against
	 * it, so turning the switch on and back off posts nothing.
	 */
	private boolean prepayEnabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit_setting);
		ViewUtils.inject(this);
		initViews();
	}
	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("预授权设置");
		prepayEnabled = sputil.getBoolean(getString(R.string.sp_prepay),false);
		scPrepay.setChecked(prepayEnabled);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(prepayEnabled != sputil.getBoolean(getString(R.string.sp_prepay),false)){
			EventBus.getDefault().post(new DepositSettingEvent());
		}
	}
}
