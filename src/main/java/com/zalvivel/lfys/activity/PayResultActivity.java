/*
 * Shows the outcome of a payment or pre-authorization from the BarCodeBean passed in the intent,
 * then leaves the screen by one of three routes. On success it either hands a recharge or scan-pay
 * entity back to the caller after a one-second delay, or starts a ten-second countdown that
 * finishes the activity. On failure it always counts down. The delayed return runs from a Timer
 * thread through the main-thread handler, which dismisses the progress dialog and calls setResult.
 * The static currentPayStatus flag is set true whenever the order's paystatus is "1", both when
 * the result is shown and when leaving by back.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.PayOrderPostEntity;
import com.zalvivel.lfys.entity.resp.RechargePostEntity;
import com.zalvivel.lfys.mpv.bean.BarCodeBean;
import com.zalvivel.lfys.tts.TTSUtil;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.Md5Util;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.util.ScreenManager;
import com.zalvivel.lfys.view.circleimageview.TimerTextView;

import java.util.Timer;
import java.util.TimerTask;

public class PayResultActivity extends NavigationActivity {
	/**
	 * Static and only ever set true in this class, so once a successful order has been shown or
	 * left, other code sees true until something else clears it.
	 */
	public static boolean currentPayStatus;
	@ViewInject(R.id.btn_detail)
	private Button btnDetail;
	@ViewInject(R.id.ll_pay_info)
	private LinearLayout llPayInfo;
	@ViewInject(R.id.tv_pay_result)
	private TextView tvPayResult;
	@ViewInject(R.id.tv_order_bill_num)
	private TextView tvOrderBillNum;
	@ViewInject(R.id.tv_pay_money)
	private TextView tvPayMoney;
	@ViewInject(R.id.tv_pay_time)
	private TextView tvPayTime;
	@ViewInject(R.id.tv_pay_status)
	private TextView tvPayStatus;
	@ViewInject(R.id.tv_count_back)
	private TimerTextView tvCountBack;

	private BarCodeBean orderEntity;
	private RechargePostEntity rechargePostEntity;
	private PayOrderPostEntity payOrderPostEntity;
	private String money;
	private boolean isRestartPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		ViewUtils.inject(this);
		// Read before initViews and decides whether back leaves one screen or two.
		isRestartPay = getIntent().getBooleanExtra("isRestartPay", false);
		initViews();
	}

	@Override
	public void initViews() {
		initTopNavigationBar();
		ivTopbarLogo.setVisibility(View.GONE);
		tvTopbarTitle.setVisibility(View.GONE);
		btnTopbarSearch.setVisibility(View.GONE);

		orderEntity = (BarCodeBean) getIntent().getSerializableExtra(
				"orderEntity");
		rechargePostEntity = (RechargePostEntity) getIntent()
				.getSerializableExtra("rechargePostEntity");
		payOrderPostEntity = (PayOrderPostEntity) getIntent()
				.getSerializableExtra("payOrderPostEntity");
		money = getIntent().getStringExtra("money");

		// Pre-authorization changes the wording from 支付 to 授权 and adds the detail button.
		boolean isPrepay = getIntent().getBooleanExtra("INTENT_IS_PREPAY",
				false);
		
		if (isPrepay) {// 如果是预授权，有一个明细按钮用于查询预授权详情
			btnDetail.setVisibility(View.VISIBLE);
			btnDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Does nothing when getRule rejects this permission code; otherwise opens the
					// deposit detail for this order and closes this screen.
					if(!context.getRule("34"))return;
					Intent intent = new Intent(context,
							DepositDetailActivity.class);
					intent.putExtra("INTENT_ORDERID", orderEntity.orderid);
					startActivity(intent);
					finish();
				}
			});
		}

		String key = "支付";
		if (isPrepay)
			key = "授权";
		// orderEntity is read without a null check, so the intent must carry it; only the string
		// "1" counts as success, and any other value, null included, takes the failure branch.
		if ("1".equals(orderEntity.paystatus)) {
			currentPayStatus = true;
			// Recharge wins when both entities are present; either one replaces the countdown with
			// a delayed setResult and finish.
			if (rechargePostEntity != null) {
				recharge();
			} else if (payOrderPostEntity != null) {
				payorder();
			} else {
				startCountBack();
			}

			tvPayResult.setText(key + "成功");

			tvOrderBillNum.setText(orderEntity.orderid);
			// The shown amount comes from the money extra, while the spoken amount below uses
			// orderEntity.paymoney.
			tvPayMoney.setText("￥" + money);
			if (!TextUtils.isEmpty(orderEntity.paytime))
				tvPayTime.setText(DateUtil.timestampToString(orderEntity.paytime));
			if ("1".equals(orderEntity.paystatus)) {
				tvPayStatus.setText("成功");
			} else {
				tvPayStatus.setText("失败");
			}
			
			boolean speakSuccess = sputil.getBoolean(getString(R.string.sp_success_voice), false);//是否开启“收款成功语音播报”
			if(speakSuccess){
				String service = orderEntity.service;
				// Speech needs a dotted service, e.g. "x.y" splits into ["x","y"], and the second
				// part is mapped by EnumUtil.MPayType.getName to the pay type name placed before
				// the amount.
				if(!TextUtils.isEmpty(service) && service.contains(".")){
					String[] serviceParts = service.split("\\.");
					if(serviceParts.length>1){
						String speech = String.format(EnumUtil.MPayType.getName(serviceParts[1])+"到账%s元",orderEntity.paymoney);
						TTSUtil.getInstance(context).speak(speech);
					}
				}
			}
		} else {
			tvPayResult.setText(key + "失败");
			startCountBack();
		}
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("支付结果");
	}

	/**
	 * Counts down from 10 with the back_to_home text followed by the remaining number in brackets,
	 * and finishes the activity when it runs out.
	 */
	private void startCountBack() {
		tvCountBack.setFormat(getString(R.string.back_to_home) + "(%d)")
				.setMaxTime(10)
				.setListener(new TimerTextView.TimerTextViewListener() {
					@Override
					public void onFinish() {
						finish();
					}
				}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_topbar_back) {
			// Back from the top bar records a successful status and pops screens through
			// ScreenManager, twice when isRestartPay is set, then returns without calling super.
			if (orderEntity != null && "1".equals(orderEntity.paystatus)) {
				currentPayStatus = true;
			}
			if (isRestartPay) {
				ScreenManager.getInstance().popActivity();
				ScreenManager.getInstance().popActivity();
			} else {
				ScreenManager.getInstance().popActivity();
			}
			return;
		} else if (v.getId() == R.id.tv_count_back) {
			finish();
		}
		super.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same handling as the top-bar back button; returning true consumes the key so the default
		// back action does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (orderEntity != null && "1".equals(orderEntity.paystatus)) {
				currentPayStatus = true;
			}
			if (isRestartPay) {
				ScreenManager.getInstance().popActivity();
				ScreenManager.getInstance().popActivity();
			} else {
				ScreenManager.getInstance().popActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Dialog loadingDialog = null;
	/**
	 * Created on the main thread, so messages posted from Timer threads are handled there and may
	 * dismiss the dialog and finish. arg1 0 returns the scan-pay entity and 1 the recharge entity,
	 * both under "resultEntity" with result code 100; other values only dismiss the dialog.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
			intent = new Intent();
			switch (msg.arg1) {
			case 0:// 扫码支付
				intent.putExtra("resultEntity", payOrderPostEntity);
				setResult(100, intent);
				finish();
				break;
			case 1:// 充值
				intent.putExtra("resultEntity", rechargePostEntity);
				setResult(100, intent);
				finish();
				break;
			}
		}
	};

	/**
	 * 充值
	 */
	private void recharge() {
		if (rechargePostEntity == null)
			return;
		// Shows the dialog first so handleMessage can dismiss it, then after 1000 ms a Timer
		// thread posts arg1 1.
		loadingDialog = PromptUtil.showProgressDialog(this, "正在跳转...");
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}, 1000);
	}

	/**
	 * 扫码支付
	 */
	protected void payorder() {
		if (payOrderPostEntity == null)
			return;
		// Same delay path as recharge, but posts arg1 0 so the handler returns payOrderPostEntity.
		loadingDialog = PromptUtil.showProgressDialog(this, "正在跳转...");
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}, 1000);
	}

	private String getReverseId() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = telephonyManager.getDeviceId();
		long time = System.currentTimeMillis();
		String source = tmDevice + (time / 1000);
		source = Md5Util.md5_16(source);
		return source;
	}
}
