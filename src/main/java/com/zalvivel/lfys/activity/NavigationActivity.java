/*
 * Gives screens with a top bar a shared base: after setting its layout, a subclass calls
 * initTopNavigationBar to look up the bar's views and register this activity as their click
 * listener, then hides or shows the views it needs. Clicks arrive in onClick, which finishes the
 * activity for the back button and forwards every click to BaseActivity. Subclasses that override
 * onClick must call super so that the back button keeps working.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvivel.lfys.R;

/**
 *  该基础类包含导航栏的基本布局，需要使用导航栏的类都要继承该类，需要返回键监
 *  听事件的类重写onClick方法，并且同样要调用onClick，之后此类会自动监听返回键事件
 *
 *  统一在顶部栏提供返回键、居中Logo、标题、搜索等控件，方便使用。
 */
public class NavigationActivity extends BaseActivity{
	protected RelativeLayout btnTopbarBack;//导航栏的左键
	protected ImageView ivTopbarLogo; //导航栏中央的logo
	protected TextView tvTopbarTitle;//导航栏中央的标题
	protected RelativeLayout btnTopbarSearch;//导航栏的搜索按钮
	protected RelativeLayout btnTopbarBill;//导航栏的账单按钮
	protected RelativeLayout btnTopbarCoupon;//导航栏的优惠券按钮
    protected RelativeLayout btnTopbarScan;//导航栏的扫一扫

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 初始化导航栏控件，并且默认返回键监听事件为关闭当前页面
	 */
	public void initTopNavigationBar(){
		// Must run after setContentView, because findViewById returns null when the current layout
		// lacks an id, and the setOnClickListener calls below would then throw.
		btnTopbarBack = (RelativeLayout) findViewById(R.id.btn_topbar_back);
		ivTopbarLogo = (ImageView) findViewById(R.id.iv_topbar_logo);
		tvTopbarTitle = (TextView) findViewById(R.id.tv_topbar_title);
		btnTopbarSearch = (RelativeLayout) findViewById(R.id.btn_topbar_search);
		btnTopbarBill = (RelativeLayout) findViewById(R.id.btn_topbar_right);
		btnTopbarCoupon = (RelativeLayout) findViewById(R.id.btn_topbar_coupon);
        btnTopbarScan = (RelativeLayout) findViewById(R.id.btn_topbar_scan);
		// Only the back, search, bill and coupon views get this activity as their listener; the
		// scan view is looked up here but given no listener.
		btnTopbarBack.setOnClickListener(this);
        btnTopbarSearch.setOnClickListener(this);
        btnTopbarBill.setOnClickListener(this);
        btnTopbarCoupon.setOnClickListener(this);
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_topbar_back){
			// finish comes before super.onClick, so BaseActivity still receives the back click.
			finish();
		}
		super.onClick(v);
	}
	
}
