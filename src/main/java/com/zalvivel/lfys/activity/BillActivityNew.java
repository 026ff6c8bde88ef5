/*
 * Shows a day's bill: a total and separate sums for alipay, wxpay and bdpay, above three stacked
 * BillItemFragment lists of which only one is visible at a time. The chosen day is kept as
 * starttime and endtime, and the fragments read these back through the getters when they build
 * their own requests. Picking a date or pressing refresh posts an encrypted query for the sums; on
 * success it reloads the visible fragment's first page and fills the amount views. Tapping a
 * channel row switches the visible fragment, which reloads itself if its last load was for a
 * different end time.
 */
package com.zalvivel.lfys.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.common.HttpCallBack;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.MyDatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 账单
 */
public class BillActivityNew extends NavigationActivity {

	/**
	 * The visible fragment; getOrderList() calls into it, so it must be set before a sums response
	 * arrives.
	 */
	private BillItemFragment currentFragment;
	private BillItemFragment alipayBillFragment;
	private BillItemFragment wxpayBillFragment;
	private BillItemFragment bdpayBillFragment;
	
	@ViewInject(R.id.btn_refresh)
	private Button btnRefresh;
	
	@ViewInject(R.id.rl_alipay)
	private RelativeLayout rlAlipay;
	@ViewInject(R.id.rl_wxpay)
	private RelativeLayout rlWxpay;
	@ViewInject(R.id.rl_bdpay)
	private RelativeLayout rlBdpay;
	
	@ViewInject(R.id.tv_money)
	private TextView tvMoney;
	@ViewInject(R.id.tv_money_alipay)
	private TextView tvMoneyAlipay;
	@ViewInject(R.id.tv_money_wxpay)
	private TextView tvMoneyWechat;
	@ViewInject(R.id.tv_money_bdpay)
	private TextView tvMoneyBdpay;
	
	@ViewInject(R.id.tv_date)
	private TextView tvDate;
	// 订单开始日期
	private String starttime;
	// 订单结束日期
	private String endtime;
	/**
	 * Sums kept as the server's text, with "0.00" standing in for a missing value, so they can be
	 * shown as-is and also parsed for the total.
	 */
	private String alipayMoney;
	private String wxpayMoney;
	private String bdpayMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_new);
		ViewUtils.inject(this);

		initViews();

		// Loads the sums for today, since initViews has just set starttime and endtime to the
		// current day.
		getOrderMoneyByDate();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		btnRefresh.setOnClickListener(this);
		btnTopbarSearch.setVisibility(View.VISIBLE);
		btnTopbarSearch.setOnClickListener(this);

		tvDate.setText(DateUtil.currentDate());
		tvDate.setOnClickListener(this);

		// 获取当天订单
		starttime = DateUtil.getDayForStart(DateUtil.currentDate());
		endtime = DateUtil.getDayForEnd(DateUtil.currentDate());

		// Starts with the alipay row selected, matching initMiddleContainer, which shows the
		// alipay fragment first.
		rlAlipay.setSelected(true);
		rlWxpay.setSelected(false);
		rlBdpay.setSelected(false);
		rlAlipay.setOnClickListener(this);
		rlWxpay.setOnClickListener(this);
		rlBdpay.setOnClickListener(this);

		// 初始化中间内容部分
		initMiddleContainer();
	}

	/**
	 * Adds all three fragments to one container in a single transaction and hides two of them, so
	 * switching channels only toggles visibility and keeps each list's loaded rows.
	 */
	private void initMiddleContainer() {
		alipayBillFragment = new BillItemFragment(this);
		wxpayBillFragment = new BillItemFragment(this);
		bdpayBillFragment = new BillItemFragment(this);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// These tags matter beyond lookup: showContainerContent switches on them, and each
		// fragment sends its tag as m_paytype and maps it to payWay.
		ft.add(R.id.rl_container, alipayBillFragment, "alipay");
		ft.add(R.id.rl_container, wxpayBillFragment, "wxpay");
		ft.add(R.id.rl_container, bdpayBillFragment, "bdpay");
		ft.show(alipayBillFragment).hide(wxpayBillFragment).hide(bdpayBillFragment);
		ft.commit();
		showContainerContent(alipayBillFragment);
	}

	/**
	 * Shows f and hides the other two. It returns early if f is already current, so tapping the
	 * selected row again sends no extra request.
	 */
	private void showContainerContent(Fragment f) {
		if (currentFragment == f) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (f.getTag().equals("alipay")) {
			ft.show(alipayBillFragment).hide(wxpayBillFragment).hide(bdpayBillFragment);
		} else if (f.getTag().equals("wxpay")) {
			ft.show(wxpayBillFragment).hide(alipayBillFragment).hide(bdpayBillFragment);
		} else if (f.getTag().equals("bdpay")) {
			ft.show(bdpayBillFragment).hide(wxpayBillFragment).hide(alipayBillFragment);
		}
		ft.commit();
		currentFragment = (BillItemFragment) f;
		// This is what makes a newly shown fragment reload, since
		// BillItemFragment.setUserVisibleHint fetches page 0 when its stored endDate differs from
		// endtime.
		f.setUserVisibleHint(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_refresh:
			getOrderMoneyByDate();
			break;
		// intent is a field inherited from NavigationActivity and is reused here for the search
		// screen.
		case R.id.btn_topbar_search:
			intent = new Intent(this, OrderSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_alipay:
			rlAlipay.setSelected(true);
			rlWxpay.setSelected(false);
			rlBdpay.setSelected(false);
			showContainerContent(alipayBillFragment);
			break;
		case R.id.rl_bdpay:
			rlAlipay.setSelected(false);
			rlWxpay.setSelected(false);
			rlBdpay.setSelected(true);
			showContainerContent(bdpayBillFragment);
			break;
		case R.id.rl_wxpay:
			rlAlipay.setSelected(false);
			rlWxpay.setSelected(true);
			rlBdpay.setSelected(false);
			showContainerContent(wxpayBillFragment);
			break;
		case R.id.tv_date:
			chooseDate();
			break;
		}
	}

	/**
	 * 获取订单流水总金额
	 * */
	private void getOrderMoneyByDate() {
		// The key header and encrypted body are the request format that the response-side decrypt
		// expects. The same getPaymentDesKey() value is used in both directions.
		RequestParams httpParams = new RequestParams("UTF-8");
		httpParams.addHeader(getLfKeyName(), getPaymentKey());
		String params = "starttime=" + starttime + "&endtime=" + endtime;
		StringEntity entity = null;
		try {
			entity = new StringEntity(DesUtil.encrypt(params, getPaymentDesKey()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			PromptUtil.toast(context, "参数出错！");
		}
		httpParams.setBodyEntity(entity);

		netUtil.setHttpCallBack(new HttpCallBack() {
			@Override
			public void httpCallBack(String responseInfo) {
				try {
					String decrypted = DesUtil.decrypt(responseInfo,getPaymentDesKey());
					JSONObject json = new JSONObject(decrypted);
					Log.i("userInfo", decrypted);
					if ("1".equals(json.get("status"))) { // 请求成功
						// Refreshes the visible list only after the server reports success; hidden
						// lists catch up when they are next shown.
						getOrderList(); 
						alipayMoney = json.getJSONObject("data").getString("alipay_sum");
						wxpayMoney = json.getJSONObject("data").getString("wxpay_sum");
						bdpayMoney = json.getJSONObject("data").getString("bdpay_sum");
						// A JSON null read with getString comes back as the text "null", so both
						// that and Java null fall back to "0.00" before display and parsing.
						if(alipayMoney == null || "null".equals(alipayMoney)){
							alipayMoney = "0.00";
						}
						if(wxpayMoney == null || "null".equals(wxpayMoney)){
							wxpayMoney = "0.00";
						}
						if(bdpayMoney == null || "null".equals(bdpayMoney)){
							bdpayMoney = "0.00";
						}
						tvMoneyAlipay.setText("￥" + alipayMoney);
						tvMoneyWechat.setText("￥" + wxpayMoney);
						tvMoneyBdpay.setText("￥" + bdpayMoney);
						// "#.##" drops trailing zeros. For example, 1.10 + 2.00 + 0.00 is shown as
						// "￥3.1", while the per-channel views keep the server's "1.10".
						DecimalFormat format=new DecimalFormat("#.##");
						tvMoney.setText("￥"+format.format(Double.parseDouble(alipayMoney) + Double.parseDouble(wxpayMoney) + Double.parseDouble(bdpayMoney)));
					} else {
						PromptUtil.toast(BillActivityNew.this, "获取流水金额失败,请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		netUtil.setLoadingMsg("加载中...");
		netUtil.doPost(getApiURLById(R.string.getOrderMoneyForDate), httpParams);
	}

	/**
	 * Reloads from the first page (0), which clears the current fragment's rows before adding new
	 * ones.
	 */
	private void getOrderList() {
		currentFragment.getOrderList(0);
	}

	/**
	 * 选择日期
	 * */
	private void chooseDate() {
		// month is zero-based, hence the +1. The date is built without zero padding; for example,
		// month 0, day 5 gives "...-1-5". The new range then triggers a fresh sums query.
		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int dayOfMonth) {
				String date = year + "-" + String.valueOf(month + 1) + "-"
						+ dayOfMonth;
				tvDate.setText(date);
				// 查询该日期流水
				starttime = DateUtil.getDayForStart(date);
				endtime = DateUtil.getDayForEnd(date);

				getOrderMoneyByDate();
			}
		};

		// Opens the picker on the date already shown in tvDate, so the text must stay parseable by
		// DateUtil.stringToDate.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(DateUtil.stringToDate(tvDate
				.getText().toString()));// 设置当前日期

		MyDatePickerDialog dpd = new MyDatePickerDialog(BillActivityNew.this,
				onDateSetListener, calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dpd.setTitle("请选择查询日期");
		dpd.show();
	}
	
	/**
	 * Read by every BillItemFragment when building its list request and when deciding whether it
	 * is stale.
	 */
	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}
}
