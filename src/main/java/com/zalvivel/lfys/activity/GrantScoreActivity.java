/*
 * Lets a staff member grant points to a member: the user types a point count, picks a grant reason
 * fetched from the server and may add a remark, then submits. Tapping the reason row runs
 * getReasons, which posts a request, decrypts the reply with the member DES key and, on status "1"
 * with a non-empty list, hands the reason texts to SingleSelectionActivity; the choice comes back
 * through onActivityResult under REASON. The text watcher and the reason result both keep OK
 * disabled unless the score is positive and a reason index is set. grantScore posts the score,
 * staff id, reason text, remark and member id and shows the server's answer in a dialog.
 */
package com.zalvivel.lfys.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.Reason;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrantScoreActivity extends MemberBaseActivity {
	@ViewInject(R.id.btn_ok)
	private Button btnOk;
	@ViewInject(R.id.rl_grant_reason)
	private RelativeLayout rlGrantReason;

	@ViewInject(R.id.edit_score)
	private EditText editScore;

	@ViewInject(R.id.rl_remark)
	private RelativeLayout rlRemark;

	@ViewInject(R.id.tv_grant_reason)
	private TextView tvGrantReason;

	@ViewInject(R.id.tv_remark)
	private TextView tvRemark;

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to tell a
	 * reason result from a remark result.
	 */
	private static final int REASON = 0;
	private static final int REMARK = 1;

	/**
	 * Position of the chosen reason in both reasons and selectionArrayList; -1 means none is
	 * chosen, which keeps OK disabled and is passed to the selection screen as selectedIndex.
	 */
	private int reasonSelectedIndex = -1;

	/**
	 * Reason texts in the same order as reasons, rebuilt by redirectToSelect; onActivityResult
	 * reads the returned index against this list.
	 */
	private ArrayList<String> selectionArrayList = new ArrayList<String>();

	/**
	 * Last non-empty reason list from the server; grantScore takes the chosen reason text from it
	 * by index.
	 */
	private List<Reason> reasons = new ArrayList<Reason>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_back:
			finish();
			break;
		case R.id.btn_topbar_scan:
			intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_ok:
			grantScore();
			break;
		// The reason list is fetched again on every tap before the selection screen opens.
		case R.id.rl_grant_reason:
			getReasons();
			break;
		case R.id.rl_remark:
			intent = new Intent(getApplicationContext(),
					InputRemarkActivity.class);
			// The current remark text is passed along, and the edited text returns under REMARK.
			intent.putExtra("remark", tvRemark.getText().toString());
			intent.putExtra("title", "备注");
			startActivityForResult(intent, REMARK);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grant_points);
		// Injection must follow setContentView so the @ViewInject fields are bound before
		// initViews uses them.
		ViewUtils.inject(this);

		initViews();
		fillData();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		btnTopbarSearch.setVisibility(View.GONE);
		btnTopbarBill.setVisibility(View.GONE);
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("授予积分");

		rlGrantReason.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		rlRemark.setOnClickListener(this);

		editScore.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit re-checks whether OK may be enabled: for example "5" with
				// reasonSelectedIndex 2 enables it, while "0", empty text or no chosen reason
				// disables it.
				if (TextUtils.isEmpty(editScore.getText().toString())) {
					btnOk.setEnabled(false);
				} else {
					int score = Integer.parseInt((editScore.getText()
							.toString().isEmpty()) ? "0" : editScore.getText()
							.toString());
					if (score <= 0) {
						btnOk.setEnabled(false);
					} else {
						if (reasonSelectedIndex < 0) {
							btnOk.setEnabled(false);
						} else {
							btnOk.setEnabled(true);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child screen leaves the current reason, remark and button state unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REASON:
			// A missing index defaults to -1, which clears the shown reason text.
			int selected = data.getIntExtra("selectedIndex", -1);

			if (selected >= 0) {
				tvGrantReason.setText(selectionArrayList.get(selected));
			} else {
				tvGrantReason.setText("");
			}

			reasonSelectedIndex = selected;

			// Mirrors the text watcher: with a reason chosen, OK is enabled only for a positive
			// score; an empty or non-positive score returns early and leaves the button as it was.
			if (reasonSelectedIndex >= 0) {
				if (TextUtils.isEmpty(editScore.getText().toString())) {
					return;
				} else {
					int score = Integer.parseInt((editScore.getText()
							.toString().isEmpty()) ? "0" : editScore.getText()
							.toString());
					if (score <= 0) {
						return;
					}
				}
				btnOk.setEnabled(true);
			} else {
				btnOk.setEnabled(false);
			}

			break;
		case REMARK:
			String remark = data.getStringExtra("remark");
			tvRemark.setText(remark);
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the member key as a header named by getLfKeyName. An empty list or a status other than
	 * "1" only shows a toast and keeps the previous list; JSON errors are only printed.
	 */
	protected void getReasons() {
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addHeader(getLfKeyName(), getMemberKey());
		http.send(HttpRequest.HttpMethod.POST,
				getApiURLById(R.string.reasons), requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(getApplicationContext(),
								"网络连接失败,请检查您的网络设置！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String response = DesUtil.decrypt(
									responseInfo.result, getMemberDesKey());
							Log.i("reasons", response);

							JSONObject responseJsonObject = new JSONObject(
									response);
							if ("1".equals(responseJsonObject
									.getString("status"))) {
								JSONArray jsonArray = responseJsonObject
										.getJSONArray("data");
								// The TypeToken keeps the generic List<Reason> type so Gson maps
								// each element of data to a Reason.
								List<Reason> fetched = new Gson().fromJson(
										jsonArray.toString(),
										new TypeToken<List<Reason>>() {
										}.getType());

								if (fetched.size() == 0) {
									PromptUtil.toast(getApplicationContext(),
											"没有找到积分授予理由");
									return;
								}
								reasons = fetched;

								redirectToSelect();
							} else {
								PromptUtil.toast(getApplicationContext(),
										"没有找到积分授予理由");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Rebuilding selectionArrayList from reasons keeps the index returned by the selection screen
	 * aligned with both lists.
	 */
	private void redirectToSelect() {
		intent = new Intent(getApplicationContext(),
				SingleSelectionActivity.class);
		intent.putExtra("topBarTitle", "积分授予理由");

		selectionArrayList.clear();
		for (Reason reason : reasons) {
			selectionArrayList.add(reason.getReason());
		}
		intent.putStringArrayListExtra("selections", selectionArrayList);
		intent.putExtra("selectedIndex", reasonSelectedIndex);
		startActivityForResult(intent, REASON);
	}

	private void grantScore() {

		// The score is checked again here because this runs on the click itself; empty text and
		// values of 0 or less stop with a toast before any request.
		if (TextUtils.isEmpty(editScore.getText().toString())) {
			PromptUtil.toast(getApplicationContext(), "请输入积分");
			return;
		} else {
			int score = Integer.parseInt((editScore.getText().toString()
					.isEmpty()) ? "0" : editScore.getText().toString());
			if (score <= 0) {
				PromptUtil.toast(getApplicationContext(), "积分应大于0");
				return;
			}
		}

		final String reason = reasons.get(reasonSelectedIndex).getReason();

		// Fields are joined as one query-style string, for example
		// score=10&staffid=…&reason=…&info=…&memberid=…, with the values inserted as typed.
		RequestParams requestParams = getMemberParams("score="
				+ editScore.getText().toString() + "&staffid=" + getMid()
				+ "&reason=" + reason + "&info="
				+ tvRemark.getText().toString() + "&memberid="
				+ memberDetailEntity.getId());
		http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.reScore),
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog opened here is dismissed in the failure, success and
						// parse-error paths.
						loadingDialog = PromptUtil.showProgressDialog(
								GrantScoreActivity.this, "正在提交...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(getApplicationContext(),
								"网络连接失败,请检查您的网络设置！");
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissing before parsing means a later parse failure finds no dialog
						// left to close.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							String response = DesUtil.decrypt(
									responseInfo.result, getMemberDesKey());
							Log.i("GrantDetail", response);

							JSONObject responseJsonObject = new JSONObject(
									response);
							// Status "1" shows the success dialog; any other status shows the
							// server's info text.
							if ("1".equals(responseJsonObject
									.getString("status"))) {
								// 积分授予成功
								PromptUtil.showAlertDialog(context, "积分授予成功",
										true);
							} else {
								PromptUtil.showAlertDialog(context,
										responseJsonObject.getString("info"),
										false);
							}

						} catch (JSONException e) {
							e.printStackTrace();

							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}

							PromptUtil.toast(getApplicationContext(), "数据解释失败");
							// Re-enabling OK after a parse failure lets the user submit again.
							btnOk.setEnabled(true);
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The dialog cannot be cancelled, so the user must press its only button, which dismisses it
	 * and finishes the activity.
	 */
	private void showSuccessDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("积分授予成功")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}
}
