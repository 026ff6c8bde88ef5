/*
 * Finishes as soon as it is created, so starting it shows no screen.
 */
package com.zalvivel.lfys.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 个推注册的推送Activity：由推送服务拉起，不显示界面，直接关闭
 */
public class Startctivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
