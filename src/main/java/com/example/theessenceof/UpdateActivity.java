/*
 * Without setting a layout, reads the installed package info. It passes that info, the fixed
 * latest version "2.0", a dialog layout and button, a label, and the APK URL, directory and file
 * name to StringUtil.showUpdateDialog.
 */
package com.example.theessenceof;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.example.theessenceof.util.StringUtil;
import com.zalvivel.lfys.R;

public class UpdateActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		PackageInfo currentPackage = StringUtil.Version(this);
		
		String apkUrl="https://172.22.201.245:8080/uns/102848.apk"; 

		String apkDir="/uns"; 
		
		String name="update.apk"; 
		
		String version="2.0"; // 最新版本
		
		StringUtil.showUpdateDialog(this, currentPackage, version, R.layout.activity_input_remark, R.id.dialog_button_cancel, R.string.pull_to_refresh_refreshing_label, apkUrl, apkDir, name);
	}

}
