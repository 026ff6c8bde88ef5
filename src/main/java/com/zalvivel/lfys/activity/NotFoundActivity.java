/*
 * Shows a not-found page with two back controls. The top-bar back finishes the activity through
 * NavigationActivity.onClick, while btn_back pops the activity through ScreenManager.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.util.ScreenManager;

/**
 * 404，系统提示页面
 *
 */
public class NotFoundActivity extends NavigationActivity {
	@ViewInject(R.id.btn_back)
	private Button btnBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_404);
		// Must run before initViews, which uses the injected btnBack.
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		initTopNavigationBar();
		ivTopbarLogo.setVisibility(View.GONE);
		btnTopbarBack.setVisibility(View.VISIBLE);
		btnTopbarSearch.setVisibility(View.GONE);
		btnBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			// Pops through ScreenManager; super.onClick still handles the top-bar back.
			ScreenManager.getInstance().popActivity();
		}
		super.onClick(v);
	}

}
