/*
 * Shows a confirmation dialog with a message and two buttons, built from custom_dialog_layout by
 * the constructor that takes a BaseActivity and a message. Both buttons dismiss by default. The
 * setters replace those listeners or change the button and message text.
 */
package com.zalvivel.lfys.view.circleimageview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.BaseActivity;

public class CustomAlertDialog extends Dialog{
	private Button btnCancel,btnOk;
	private TextView tvTitle;

	public CustomAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomAlertDialog(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor inflates the views, so setOnOkClickListener, setOnCancelClickListener
	 * and setTitle need it; the other constructors leave these fields null.
	 */
	public CustomAlertDialog(BaseActivity context,String message) {
		super(context,R.style.CustomAlertDialog);
		setCanceledOnTouchOutside(false);
		View dialogView = View.inflate(context, R.layout.custom_dialog_layout,null);
		btnOk = (Button) dialogView.findViewById(R.id.positiveButton);
		btnCancel = (Button) dialogView.findViewById(R.id.negativeButton);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShowing())
					dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(dialogView);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The width is 90% of the screen width kept in BaseActivity, e.g. 1080 px gives 972 px,
		// with the cast truncating any fraction.
		params.width = (int) (BaseActivity.screenWidth * 0.9);
		getWindow().setAttributes(params);
		tvTitle = (TextView) dialogView.findViewById(R.id.tv_dialog_message);
		tvTitle.setText(message);
	}
	
	/**
	 * A listener given here replaces the default dismiss, so it has to close the dialog itself.
	 */
	public void setOnOkClickListener(View.OnClickListener listener) {
		btnOk.setOnClickListener(listener);
	}
	public void setOnCancelClickListener(View.OnClickListener listener) {
		btnCancel.setOnClickListener(listener);
	}
	public void setTitle(String message) {
		tvTitle.setText(message);
	}
	
	public void setCancleTitle(String cancle) {
		if(btnCancel != null)
			btnCancel.setText(cancle);
	}
	
	public void setOkTitle(String ok){
		if(btnOk != null)
			btnOk.setText(ok);
	}
}
