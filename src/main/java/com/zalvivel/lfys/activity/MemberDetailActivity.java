/*
 * Shows one member's details fetched from the server by card number and sends staff on to
 * follow-up screens. initViews reads the card number from the launching intent. Each onResume
 * checks getRule and, if allowed, calls getMemberDetail. That method sends an encrypted POST,
 * decrypts the reply and stores it in entity, and fillData then writes it into the injected views.
 * The action buttons in onClick need entity to be loaded and pass it on to the next activity.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.MemberDetailEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.ImageLoader;
import com.zalvivel.lfys.util.PromptUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberDetailActivity extends NavigationActivity implements
		View.OnClickListener {

	@ViewInject(R.id.tv_available)
	protected TextView tvAvailable;
	@ViewInject(R.id.tv_truename)
	protected TextView tvTruename;
	@ViewInject(R.id.iv_portrait)
	protected ImageView ivPortrait;
	@ViewInject(R.id.tv_card_num)
	protected TextView tvCardNum;
	@ViewInject(R.id.tv_status)
	protected TextView tvStatus;
	@ViewInject(R.id.tv_money)
	protected TextView tvMoney;
	@ViewInject(R.id.tv_times)
	protected TextView tvTimes;
	@ViewInject(R.id.tv_score)
	protected TextView tvScore;
	@ViewInject(R.id.tv_expire_date)
	protected TextView tvExpireDate;
	@ViewInject(R.id.tv_get_card_time)
	protected TextView tvGetCardTime;
	@ViewInject(R.id.tv_qq)
	protected TextView tvQQ;
	@ViewInject(R.id.tv_birthday)
	protected TextView tvBirthday;
	@ViewInject(R.id.tv_tel)
	protected TextView tvTel;
	@ViewInject(R.id.tv_address)
	protected TextView tvAddress;
	@ViewInject(R.id.tv_expensecount)
	protected TextView tvExpensecount;
	@ViewInject(R.id.tv_lastexpensetime)
	protected TextView tvLastexpensetime;
	@ViewInject(R.id.tv_refererid)
	protected TextView tvRefererid;
	@ViewInject(R.id.tv_remarks)
	protected TextView tvRemarks;
	@ViewInject(R.id.ll_times)
	protected LinearLayout llTimes;

	@ViewInject(R.id.btn_member_consume)
	protected Button btnMemberConsume;
	@ViewInject(R.id.btn_member_recharge)
	protected Button btnMemberRecharge;
	@ViewInject(R.id.btn_grant_points)
	protected Button btnGrantPoints;
	@ViewInject(R.id.btn_grant_coupon)
	protected Button btnGrantCoupon;
	@ViewInject(R.id.btn_record)
	private ImageButton btnRecord;

	/**
	 * Member record parsed from the last successful response; it stays null until then, which
	 * makes onClick refuse every action.
	 */
	private MemberDetailEntity entity;

	/**
	 * Card number taken from the "cardnum" intent extra and sent as the only request parameter.
	 */
	private String cardnum = "";

	private ImageLoader imageLoader;
	// 进度对话框
	protected Dialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before inject, which looks the annotated ids up in it;
		// initViews runs last because it uses the injected fields.
		setContentView(R.layout.activity_member_detail);
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every resume. If getRule with "30" returns false the screen closes;
		// otherwise the details are fetched again, which also refreshes them after returning from
		// any screen started below.
		if (!getRule("30")) {
			finish();
			return;
		}

		getMemberDetail();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		btnTopbarSearch.setVisibility(View.GONE);
		btnRecord.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("会员详情");

		btnMemberConsume.setOnClickListener(this);
		btnMemberRecharge.setOnClickListener(this);
		btnGrantPoints.setOnClickListener(this);
		btnGrantCoupon.setOnClickListener(this);

		// Read here, before onResume first calls getMemberDetail; a missing extra yields null,
		// which the request concatenation turns into "cardnum=null".
		cardnum = getIntent().getStringExtra("cardnum");

		imageLoader = new ImageLoader(this);
		context = this;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every button is blocked until getMemberDetail has succeeded once, since each target
		// screen needs member data.
		if (entity == null) {
			PromptUtil.toast(this, "会员信息获取失败");
			return;
		}

		// Each target except the record list gets the whole entity as a Serializable under
		// "entity"; the record list gets only the card number.
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", entity);

		switch (v.getId()) {
		case R.id.btn_record:
			// Each action checks its own getRule code, and a false result ends the click with
			// nothing started.
			if (!getRule("10"))
				return;

			intent = new Intent(context, MemberRecordActivity.class);
			intent.putExtra("INTENT_CARD_NUM", entity.getCardnum());
			startActivity(intent);
			break;
		case R.id.btn_member_consume:
			if (!getRule("11"))
				return;

			intent = new Intent(this, MemberConsumeActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

			break;
		case R.id.btn_member_recharge:
			if (!getRule("12"))
				return;

			clerkRecharge(bundle);
			break;
		case R.id.btn_grant_points:
			if (!getRule("13"))
				return;

			intent = new Intent(this, GrantScoreActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

			break;
		case R.id.btn_grant_coupon:
			if (!getRule("15"))
				return;

			intent = new Intent(this, GrantCouponActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 柜员充值
	 */
	private void clerkRecharge(Bundle bundle) {
		// Card type "2" goes to TimesRechargeActivity. Any other value goes to
		// MemberRechargeActivity, including null, because equals is called on the literal.
		if ("2".equals(entity.getCardtype())) {
			intent = new Intent(context, TimesRechargeActivity.class);
		} else {
			intent = new Intent(context, MemberRechargeActivity.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	protected void fillData() {
		if (entity == null)
			return;
		
		// Only types "2" and "3" make llTimes visible. Type "3" reuses the same row with its label
		// changed and shows available periods instead of times. Other types leave the row as the
		// layout defines it, and nothing here hides it again.
		if ("2".equals(entity.getCardtype())) {
			llTimes.setVisibility(View.VISIBLE);
			tvTimes.setText(entity.getAvail_times());
		} else if ("3".equals(entity.getCardtype())) {
			llTimes.setVisibility(View.VISIBLE);
			tvAvailable.setText("可用时段");
			tvTimes.setText(entity.getAvail_periods());
		}

		imageLoader.DisplayImage(entity.getPortrait(), ivPortrait);
		tvTruename.setText(entity.getTruename());
		// Card number and card name share one view, on two lines.
		tvCardNum.setText(entity.getCardnum() + "\n" + entity.getCardname());
		// Example: money "100" and freemoney "20" display as "￥100+20".
		tvMoney.setText("￥" + entity.getMoney() + "+" + entity.getFreemoney());
		tvScore.setText(entity.getAvail_score());
		// EnumUtil.MemberStatus turns the status code into a display name.
		tvStatus.setText(EnumUtil.MemberStatus.getName(entity.getStatus()));
		tvGetCardTime.setText(entity.getGetcardtime());
		tvExpireDate.setText(entity.getExpiredate());
		tvQQ.setText(entity.getQq());
		tvBirthday.setText(entity.getBirthday());
		tvTel.setText(entity.getTel());
		tvAddress.setText(entity.getAddress());
		tvExpensecount.setText(entity.getExpensecount());
		tvLastexpensetime.setText(entity.getLastexpensetime());
		tvRefererid.setText(entity.getRefererid());
		tvRemarks.setText(entity.getRemarks());
	}

	/**
	 * 获取会员详情
	 */
	protected void getMemberDetail() {

		RequestParams params;
		try {
			params = new RequestParams("UTF-8");
			// The member key is sent as a header whose name comes from getLfKeyName.
			params.addHeader(getLfKeyName(), getMemberKey()); // 增加请求头

			String requestStr = "cardnum=" + cardnum;
			// The body is the form-style string DES-encrypted with the member DES key and sent raw
			// as a UTF-8 entity; the reply is decrypted with the same key.
			String encryptString = DesUtil.encrypt(requestStr, getMemberDesKey());
			params.setBodyEntity(new StringEntity(encryptString, "UTF-8"));

			// onStart shows the loading dialog, and both onFailure and onSuccess dismiss it if it
			// is still showing, so it does not outlive the request.
			http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.getUserInfo),
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							PromptUtil.toast(MemberDetailActivity.this, "网络连接失败,请检查您的网络设置！");
							if (loadingDialog != null && loadingDialog.isShowing())
								loadingDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								if (loadingDialog != null && loadingDialog.isShowing())
									loadingDialog.dismiss();

								String result = responseInfo.result;

								String decriptString = DesUtil.decrypt(result, getMemberDesKey());

								JSONObject jsonObject = new JSONObject(decriptString);
								// The reply is JSON with a "status" field. For "1", "data" holds
								// the member object. Otherwise "info" holds a message that is
								// shown as a toast, and entity keeps its previous value.
								if ("1".equals(jsonObject.getString("status"))) {
									entity = new Gson().fromJson(
											jsonObject.getString("data"),
											MemberDetailEntity.class);

									fillData();
								} else {
									PromptUtil.toast(MemberDetailActivity.this, jsonObject.getString("info"));
								}
							} catch (JSONException e) {
								// A malformed reply or a missing key lands here, and the toast
								// reports failure while entity stays unchanged.
								e.printStackTrace();
								PromptUtil.toast(MemberDetailActivity.this, "会员信息获取失败");
							}
						}

						@Override
						public void onStart() {
							super.onStart();
							loadingDialog = PromptUtil.showProgressDialog(
									MemberDetailActivity.this, "正在加载...");
						}

					});
		} catch (UnsupportedEncodingException e1) {
			// The StringEntity constructor throws this for an unsupported charset; the request is
			// then never sent and no message is shown.
			e1.printStackTrace();
		}

	}
}
