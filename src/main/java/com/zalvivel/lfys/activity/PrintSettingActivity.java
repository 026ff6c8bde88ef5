/*
 * A settings screen with two tabs, one for the Bluetooth connection and one for printing, switched
 * by a radio group. Activity results with request code 1 are passed on as events, so a tab
 * fragment can react to them.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.SettingTabAdapter;
import com.zalvivel.lfys.event.BluetoothRequestEvent;
import com.zalvivel.lfys.fragment.ConnectSettingFragment;
import com.zalvivel.lfys.fragment.PrintSettingFragment;
import com.zalvivel.lfys.view.circleimageview.FlowRadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PrintSettingActivity extends NavigationActivity {
	private SettingTabAdapter adapter; 
	@ViewInject(R.id.rg_tab)
	private FlowRadioGroup rgTab;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_setting);
		// Injection must come before initViews, which hands rgTab to the tab adapter.
		ViewUtils.inject(this);
		
		initViews();
	}
	
	@Override
	public void initViews() {
		super.initViews();
		
		initTopNavigationBar();
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("打印设置");		

		List<Fragment> list=new ArrayList<Fragment>();
		list.add(new ConnectSettingFragment());//蓝牙连接管理
		list.add(new PrintSettingFragment());
		// The adapter holds the two fragments, shows them in the android.R.id.tabcontent container
		// and switches between them as rgTab's selection changes.
		adapter=new SettingTabAdapter(this, list, android.R.id.tabcontent, rgTab);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1)
		{
			 // Only request code 1 is passed on. The result code is posted on the default
			 // EventBus, so any subscriber receives it.
			 EventBus.getDefault().post(new BluetoothRequestEvent(resultCode));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	

}
