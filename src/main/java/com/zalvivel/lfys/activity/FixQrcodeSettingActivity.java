/*
 * Shows two preference-backed switches, both defaulting to true, and shows the voice row only
 * while the receive switch is checked. After the switches are set up, it checks through reflection
 * on AppOpsManager whether the app may post notifications. When that check says no, or fails, a
 * dialog offers to open the app's system details page.
 */
package com.zalvivel.lfys.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.view.circleimageview.CustomAlertDialog;
import com.zalvivel.lfys.view.circleimageview.SettingCheckItem;
import com.zalvivel.lfys.view.circleimageview.SettingCheckItem.OnCheckedChanged;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FixQrcodeSettingActivity extends NavigationActivity {

	@ViewInject(R.id.sc_receive_msg)
	private SettingCheckItem scReceiveMsg;
	@ViewInject(R.id.ll_voice)
	private LinearLayout llVoice;
	@ViewInject(R.id.sc_msg_voice)
	private SettingCheckItem scMsgVoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fix_qrcode);
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("固定二维码推送设置");
		boolean isReceiveMsg = sputil.getBoolean(getResources().getString(R.string.sp_receive_msg), true);
		boolean isMsgVoice = sputil.getBoolean(getResources().getString(R.string.sp_msg_voice), true);
		// Only the receive switch has a listener here; its checked state shows or hides the
		// llVoice row.
		scReceiveMsg.setOnCheckedChanged(new OnCheckedChanged() {
			
			@Override
			public void onChanged(SettingCheckItem v, boolean isChecked) {
				if(isChecked){
					llVoice.setVisibility(View.VISIBLE);
				}else{
					llVoice.setVisibility(View.GONE);
				}
			}
		});
		scReceiveMsg.setChecked(isReceiveMsg);
		scMsgVoice.setChecked(isMsgVoice);
		
		// Runs on every creation, so the prompt appears again each time the screen opens while the
		// check returns false.
		if(!isNotificationEnabled(context)){
			showNotificationDialog();
		}
	}

	private void showNotificationDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(context, "您还没有开启通知,是否马上开启?");
		dialog.setOkTitle("去设置");
		dialog.setOnOkClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The settings page opens only if the dialog was still showing when OK was
				// pressed.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					goToSet();
				}
			}
		});
		dialog.show();
	}
	private void goToSet() {
		intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package URI for this app makes the details page open for this app specifically.
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(intent);
	}

	private boolean isNotificationEnabled(Context context) {

        // Both names are looked up through reflection rather than called directly.
        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so the argument to get is ignored; the int it holds is the op
            // code passed to checkOpNoThrow.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any other mode returns false.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only after a caught reflection failure. Returning false makes initViews show the
        // notification dialog even when notifications may in fact be allowed.
        return false;
    }
}
