/*
 * Builds the settings screen. After the inherited top bar is set up and titled, six fragments are
 * created in a fixed list order and passed to SettingTabAdapter together with the tabcontent
 * container id and the injected rgTab group; this class keeps only a reference to that adapter.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.SettingTabAdapter;
import com.zalvivel.lfys.fragment.AccountSettingFragment;
import com.zalvivel.lfys.fragment.AppkeySettingFragment;
import com.zalvivel.lfys.fragment.AutomaticFragment;
import com.zalvivel.lfys.fragment.ClearSettingFragment;
import com.zalvivel.lfys.fragment.CommonSettingFragment;
import com.zalvivel.lfys.fragment.ModifyPwdFragment;
import com.zalvivel.lfys.view.circleimageview.FlowRadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮菜单“设置”：账户、终端key、密码、通用、结算、自动打印六个页签
 */
public class SettingActivity extends NavigationActivity {
	private SettingTabAdapter adapter;
	@ViewInject(R.id.rg_tab)
	private FlowRadioGroup rgTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Injection follows setContentView so that rgTab can be found in the layout, and it comes
		// before initViews, which passes rgTab on.
		ViewUtils.inject(this);

		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();

		initTopNavigationBar();
		// The title view is only set after initTopNavigationBar has run.
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("设置");

		List<Fragment> list = new ArrayList<Fragment>();
		list.add(new AccountSettingFragment());
		list.add(new AppkeySettingFragment());
		list.add(new ModifyPwdFragment());
		list.add(new CommonSettingFragment());
		list.add(new ClearSettingFragment());
		list.add(new AutomaticFragment());
		adapter = new SettingTabAdapter(this, list, android.R.id.tabcontent, rgTab);
	}
}
