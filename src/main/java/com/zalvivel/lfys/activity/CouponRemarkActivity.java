/*
 * Lets the user type a remark of up to 140 characters, then sends a platform pass grant for the
 * member and model ids passed in the launching intent. A TextWatcher caps the text and keeps the
 * remaining-count tip current as the user types. The OK button calls grant, which posts the
 * parameters built by getMemberParams, decrypts the reply with the member DES key and reads its
 * status. On success it pops the screen stack through ScreenManager and finishes; otherwise it
 * re-enables the button so the user can retry.
 */
package com.zalvivel.lfys.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.util.ScreenManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponRemarkActivity extends NavigationActivity {

	@ViewInject(R.id.edit_remark)
	private EditText editRemark;
	@ViewInject(R.id.tv_tip)
	private TextView tvTip;
	@ViewInject(R.id.btn_ok)
	private Button btnOk;

	/**
	 * Limit used both for truncation in the watcher and for the tip text. With 140, an empty box
	 * shows 140 remaining.
	 */
	public int maxLength = 140;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_remark);
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		// The activity's onClick below handles btn_ok. It also catches the back button id after
		// the parent's handling has run.
		btnOk.setOnClickListener(this);
		editRemark.addTextChangedListener(watcher);
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("卡券备注");
		tvTip.setText("还可以输入" + maxLength + "个字");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_topbar_back:
			// Hides the soft keyboard when back is tapped; the parent's onClick has already run by
			// this point.
			hideKeyboard();
			break;
		case R.id.btn_ok:
			grant();
			break;
		default:
			break;
		}
	}

	// 赠送平台通票
	protected void grant() {
		String memberID = getIntent().getStringExtra("memberid");
		String modelID = getIntent().getStringExtra("modelid");
		// The remark is trimmed and appended as is to the query string that getMemberParams turns
		// into request parameters.
		RequestParams params = getMemberParams("memberid=" + memberID + "&modelid=" + modelID + "&remarks="
				+ editRemark.getText().toString().trim());
		// Disabled for the length of the request so repeated taps cannot send a second grant.
		// Every failure path below turns it back on.
		btnOk.setEnabled(false);
		http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.sendPlatPass), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = PromptUtil.showProgressDialog(CouponRemarkActivity.this, "正在加载...");
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// 网络错误,检查网络
						PromptUtil.toast(getApplicationContext(), "网络连接失败,请检查您的网络设置！");
						if (null != loadingDialog && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						btnOk.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							// The reply body is decrypted with the member DES key before parsing.
							// A status of "1" marks success; any other value shows the server's
							// info text.
							String jsonString = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
							Log.i("GrantDetail",jsonString);
							JSONObject resultJSONObject = new JSONObject(jsonString);
							if ("1".equals(resultJSONObject.getString("status"))) {
								// 发放成功
								PromptUtil.toast(getApplicationContext(), "发放成功");
								ScreenManager.getInstance().popAfterActivity(GrantCouponActivity.class);
								CouponRemarkActivity.this.finish();
							} else {
								// 发放失败
								PromptUtil.toast(getApplicationContext(), resultJSONObject.getString("info"));
								btnOk.setEnabled(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							PromptUtil.toast(getApplicationContext(), "数据解释失败");
							btnOk.setEnabled(true);
						}

					}
				});
	}

	/** 输入框监听 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Calling setText inside this callback re-enters onTextChanged with the shortened
			// text. For example, pasting up to 150 characters cuts the text to 140, puts the
			// cursor at 140, and the tip shows 0.
			if (s.length() > maxLength) {
				// 截断到最大长度，光标移到末尾
				editRemark.setText(s.subSequence(0, maxLength));
				editRemark.setSelection(maxLength);
			}
			// Remaining count, clamped at 0 because s can still be over the limit when the outer
			// call resumes after truncation. At 100 characters it shows 40.
			int number = maxLength - s.length() < 0 ? 0 : maxLength - s.length();
			tvTip.setText("还可以输入" + number + "个字");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void hideKeyboard() {
		// The keyboard is dismissed using the remark box's window token. If the input service is
		// unavailable, nothing happens.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editRemark.getWindowToken(), 0);
		}
	}
}
