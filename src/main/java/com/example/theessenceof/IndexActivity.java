/*
 * Sets up a four-tab home screen without a title bar by passing the fragment classes, tab titles
 * and tab icons to Frame, which builds the tabs. The three arrays are matched by index, so they
 * must keep the same length and order. The intent extras are handed to Frame as bundle, which is
 * null when the activity starts without extras.
 */
package com.example.theessenceof;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.example.theessenceof.util.Frame;
import com.zalvivel.lfys.R;

/**
 * 主页
 */
public class IndexActivity extends FragmentActivity {
	// 定义数组来存放Fragment界面
	private Class fragmentArray[] = {RealtyServiceFragment.class,
			RealtyServiceFragment.class, RealtyServiceFragment.class,
			RealtyServiceFragment.class};
	// Tab选项卡的文字
	private String tabTitles[] = { "首页", "最新动态", "物业服务", "联系我们" };
	// 定义数组来存放按钮图片
	private int tabIcons[] = { R.drawable.activity_guide3,
			R.drawable.activity_guide4, R.drawable.activity_guide_btn,
			R.drawable.activity_launch };


	Bundle bundle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		this.setContentView(R.layout.activity_guide);
		bundle = this.getIntent().getExtras();
		
		Frame frame =new Frame(this,fragmentArray,tabTitles,tabIcons);
		
		frame.initView(android.R.id.tabhost, super.getSupportFragmentManager(), R.id.realtabcontent, 
				bundle, R.drawable.icon_bill_wechat,R.layout.activity_launch,
				R.id.indicatorTitle, R.id.indicatorImage, 0);
		
	}

}
