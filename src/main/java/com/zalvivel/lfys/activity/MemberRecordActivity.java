/*
 * Shows a member's records in three tabs: consumption, stored value and points, each backed by
 * MemberRecordFragment and tagged with its index. A tab-change listener keeps selectedTab current.
 * When no card number is passed in the intent, the search button is shown, and it opens
 * MemberRecordSearchActivity with the selected tab's index and name.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;

public class MemberRecordActivity extends NavigationActivity {

	@ViewInject(R.id.tabhost)
	private FragmentTabHost tabHost;
	private int selectedTab = 0;
	/**
	 * Array order defines each tab's tag and the name sent to the search screen.
	 */
	String[] tabs = {"消费记录", "储值记录", "积分记录"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_record);
		// Injection must run before initViews, because it fills the annotated tabHost field.
		ViewUtils.inject(this);
		
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		this.tvTopbarTitle.setVisibility(View.VISIBLE);
		this.tvTopbarTitle.setText("会员记录");

		this.tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		// The search button appears only when this extra is missing or empty.
		String memberCardnum = getIntent().getStringExtra("INTENT_CARD_NUM");
		if (TextUtils.isEmpty(memberCardnum)) {
			this.btnTopbarSearch.setVisibility(View.VISIBLE);
		}
		
		// All three tabs use the same fragment class and differ only by their tags.
		Class[] cs = new Class[]{MemberRecordFragment.class, MemberRecordFragment.class, MemberRecordFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			RelativeLayout tabview = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.tabwidget_member_record, null);
			TextView tvTitle = (TextView) tabview.findViewById(R.id.tv_title);
			tvTitle.setText(tabs[i]);
			// Tags are "0", "1" and "2", which the tab-change listener parses back into indices
			// into tabs.
			this.tabHost.addTab(tabHost.newTabSpec(""+i).setIndicator(tabview), cs[i], null);

		}
		this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) 
			{
				selectedTab = Integer.parseInt(tabId);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_topbar_search) {
			// Passes the index and its name from tabs, so the search screen knows which record
			// type to query.
			intent = new Intent(this, MemberRecordSearchActivity.class);
			intent.putExtra("tabId", selectedTab);
			intent.putExtra("tabName", tabs[selectedTab]);
			startActivity(intent);
		}
	}
	
	
}
