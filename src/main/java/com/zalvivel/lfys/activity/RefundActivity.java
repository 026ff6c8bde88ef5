/*
 * Loads one order named by the "orderId" extra, shows its amounts and lets the user refund an
 * entered amount with an optional reason. The refund request has two outcomes. If it succeeds at
 * once, refundSuccess updates the local order totals and notifies other screens. If it returns
 * status 4001 with a refund number, queryRefund polls pay.comm.query_refund every 2000 ms behind a
 * progress dialog. Polling stops on success or on any other status, and a polled success also
 * prints a receipt. Both refundSuccess and print read entity, so the order_list reply must have
 * arrived first.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.event.OrderUpdateEvent;
import com.zalvivel.lfys.util.MoneyTextWatcher;
import com.zalvivel.lfys.module.RefundMoudule;
import com.zalvivel.lfys.mpv.bean.OrderListBean;
import com.zalvivel.lfys.mpv.bean.QueryRefundBean;
import com.zalvivel.lfys.mpv.bean.RefundDetailBean;
import com.zalvivel.lfys.mpv.bean.RefundOrderBean;
import com.zalvivel.lfys.mpv.bean.ShopStaffBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.ActionSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class RefundActivity extends NavigationActivity {
	@ViewInject(R.id.btn_ok)
	private Button btnOk;
	@ViewInject(R.id.edit_money)
	private EditText editMoney;
	/**
	 * The query_refund request in flight, kept so it can be cancelled before the next poll and at
	 * onDestroy, keeping at most one query running.
	 */
	private HttpHandler handler;
	/** Runs the delayed re-polls of a pending refund; emptied at onDestroy. */
	private final Handler pollHandler = new Handler();
	@ViewInject(R.id.tv_money)
	private TextView tvMoney;
	@ViewInject(R.id.tv_pay_time)
	private TextView tvPaytime;
	@ViewInject(R.id.tv_order_id)
	private TextView tvOrderId;
	/**
	 * Sent as "orderid" in every request this screen makes.
	 */
	private String orderId;
	/**
	 * Created on the first poll and reused by later polls; dismissed on a polled success or on a
	 * status other than 4001.
	 */
	private Dialog loadingDialog;
	/**
	 * First order of the order_list reply, null until it arrives; refundSuccess changes its
	 * pri_paymoney and refundmoney locally so the screen and receipt reflect refunds without a
	 * reload.
	 */
	private OrderListBean.Order entity;
	/**
	 * Order's total discount, subtracted in print when working out the total refunded; stays "0"
	 * until the order loads.
	 */
	private String discount = "0";
	/**
	 * Refund reason from the reason dialog, sent as "reason"; cleared after an immediate success
	 * so the next refund starts without one.
	 */
	private String remarks = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("订单退款");

		orderId = getIntent().getStringExtra("orderId");


		TextView tvRight = (TextView) btnTopbarBill.findViewById(R.id.tv_topbar_right);
		tvRight.setText("退款原因");
		btnTopbarBill.setOnClickListener(this);
		btnTopbarBill.setVisibility(View.VISIBLE);

		getOrderDetails();
		btnOk.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	private void getOrderDetails() {
		// Trimming makes a blank id count as empty, so no request is sent for it.
		if (TextUtils.isEmpty(orderId.trim())) {
			PromptUtil.toast(this, "订单号不能为空！");
			return;
		}
		BaseView view = new BaseView<OrderListBean>() {

			@Override
			public void onDataLoaded(OrderListBean bean) {
				// Only the first listed order is used; a failed or empty reply leaves the labels
				// and button as the layout set them.
				if (bean != null && bean.isSuccess() && bean.lists.size() > 0) {
					if (bean != null && bean.isSuccess() && bean.lists.size() > 0) {
						entity = bean.lists.get(0);
						discount = entity.getTotalDiscount();
						editMoney.setHint("当前可退" + entity.pri_paymoney + "元");
						tvMoney.setText("订单金额" + entity.paymoney + "元，实收" + entity.pri_paymoney + "元");
						tvOrderId.setText("订单号：" + entity.orderid);
						tvPaytime.setText("支付时间：" + DateUtil.timestampToString(entity.paytime));
						// The refund button is enabled only when the received amount is positive,
						// and the watcher is given that amount.
						if (Double.parseDouble(entity.pri_paymoney) > 0) {
							btnOk.setEnabled(true);
							editMoney.addTextChangedListener(new MoneyTextWatcher(RefundActivity.this, editMoney, Double.parseDouble(entity.pri_paymoney)));
						} else {
							btnOk.setEnabled(false);
						}
					}
				}
			}
		};

		// Request parameters are held in key order.
		BasePresenter universalPresenter = new CommonPresenter<>(view, context, OrderListBean.class);
		Map<String, String> map = new TreeMap<>();
		map.put("service", "order.list");
		map.put("orderid", orderId);
		universalPresenter.getData(map, "payapi/pay/order_list");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

			case R.id.btn_topbar_right:
				inputRemarks();
				break;
			case R.id.btn_ok:
				checkShopOwner();
				break;
		}
	}


	/**
	 * Only checks that an amount was typed and is above zero before submitting.
	 */
	private void checkShopOwner() {
		String money = editMoney.getText().toString();
		if (TextUtils.isEmpty(money) || Double.parseDouble(money) <= 0) {
			PromptUtil.toast(context, "请输入退款金额");
			return;
		}
		refund();
	}

	private void refund() {
		BaseView view = new BaseView<RefundOrderBean>() {

			@Override
			public void onDataLoaded(RefundOrderBean bean) {
				// Immediate success path: no receipt is printed here, unlike the polled success in
				// queryRefund.
				if (bean != null && bean.isSuccess()) {
					remarks = "";
					refundSuccess(bean.refundmoney);
					PromptUtil.toast(context, "退款成功");
				} else if (bean != null && "4001".equals(bean.status)) {
					queryRefund(bean.refund_no);
					editMoney.setText("");
				}
			}
		};

		BasePresenter universalPresenter = new CommonPresenter<>(view, context, RefundOrderBean.class);
		Map<String, String> map = new TreeMap<>();
		map.put("service", "pay.comm.refund_order");
		map.put("orderid", orderId);
		map.put("refundmoney", editMoney.getText().toString().trim());
		map.put("reason", remarks);
		map.put("mid", getMid());
		// The authorising staff id is forwarded only when the caller put one in the intent.
		String authMid = getIntent().getStringExtra("auth_mid");
		if (!TextUtils.isEmpty(authMid)) {
			map.put("auth_mid", authMid);// 授权员工号
		}
		universalPresenter.getData(map, "payapi/pay/refund_order");
	}


	private void queryRefund(final String refundNo) {
		if (TextUtils.isEmpty(refundNo))
			return;
		// Cancels the previous query so a new poll never overlaps an older one.
		if (handler != null) {
			handler.cancel();
		}
		if (loadingDialog == null) {
			loadingDialog = PromptUtil.showProgressDialog(context, "退款查询中,请稍候...");
			loadingDialog.show();
		}

		BaseView view = new BaseView<QueryRefundBean>() {

			@Override
			public void onDataLoaded(QueryRefundBean bean) {
				if (bean != null) {
					// Totals and the receipt both use the first returned refund record.
					if (bean.isSuccess()) {
						loadingDialog.dismiss();
						refundSuccess(bean.lists.get(0).refundmoney);
						print(bean.lists.get(0));
					} else if ("4001".equals(bean.status)) {
						// Reschedules through pollHandler so onDestroy can drop polls not yet run.
						pollHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								queryRefund(refundNo);
							}
						}, 2000);
					} else {
						// Any other status shows the server message and ends polling.
						PromptUtil.toast(context, bean.message);
						loadingDialog.dismiss();
					}
				}
			}
		};

		BasePresenter universalPresenter = new CommonPresenter<>(view, context, QueryRefundBean.class);
		// The presenter's own loading indicator is off because loadingDialog already covers
		// polling.
		universalPresenter.setShowLoading(false);
		Map<String, String> map = new TreeMap<>();
		map.put("orderid", orderId);
		map.put("refund_no", refundNo);
		map.put("service", "pay.comm.query_refund");
		handler = universalPresenter.getData(map, "payapi/pay/query_refund");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the running query and drops queued polls so no callback updates views after the
		// screen is gone.
		if (handler != null)
			handler.cancel();
		pollHandler.removeCallbacksAndMessages(null);
	}


	/**
	 * Broadcasts com.lfys.com.REFRESH and posts OrderUpdateEvent, on which the order detail
	 * reloads. It then subtracts refundMoney from entity.pri_paymoney, rounded to two decimals
	 * and clamped at 0, and adds it to entity.refundmoney. For example, 50 left with 20 refunded
	 * leaves "30.00". The order must already be loaded.
	 */
	private void refundSuccess(String refundMoney) {
		context.sendBroadcast(new Intent("com.lfys.com.REFRESH"));
		EventBus.getDefault().post(new OrderUpdateEvent(true));
		// Locale.US keeps "." as the decimal mark so the string parses back; 5 left with 6
		// refunded gives "-1.00", which the next check turns into "0".
		String priPaymoney = String.format(Locale.US, "%.2f", Double.parseDouble(entity.pri_paymoney) - Double.parseDouble(refundMoney));
		if (Double.parseDouble(priPaymoney) < 0) {
			priPaymoney = "0";
		}
		entity.pri_paymoney = priPaymoney;
		// Refunds accumulate, e.g. "10.00" already refunded plus 20 gives "30.00".
		entity.refundmoney = String.format(Locale.US, "%.2f", Double.parseDouble(entity.refundmoney) + Double.parseDouble(refundMoney));
		editMoney.setHint("当前可退" + priPaymoney + "元");
		tvMoney.setText("订单金额" + entity.paymoney + "元，实收" + priPaymoney + "元");
		if (Double.parseDouble(priPaymoney) > 0) {
			btnOk.setEnabled(true);
			editMoney.addTextChangedListener(new MoneyTextWatcher(RefundActivity.this, editMoney, Double.parseDouble(priPaymoney)));
		} else {
			btnOk.setEnabled(false);
		}
		// Clears the amount once the new limit is in place.
		editMoney.setText("");
	}

	/**
	 * The parameter is the refund record; this.entity is the order, and nothing is printed until
	 * the order has loaded.
	 */
	private void print(RefundDetailBean.RefundBean entity) {
		if (this.entity == null)
			return;
		List<RefundDetailBean.RefundBean> data = new ArrayList<>();
		data.add(entity);
		String refundDetail = "";
		for (RefundDetailBean.RefundBean refundBean : data) {
			String dashed = "";
			// A dashed separator goes only between records, so a single record gets none.
			if (data.indexOf(refundBean) < data.size() - 1) {
				dashed = "\n" + BluetoothPrintUtil.dashed;
			}
			String operator = "";
			// Operator is the staff username, prefixed by the authoriser's username when the
			// refund names one.
			ShopStaffBean.StaffBean staffBean = getStaff(refundBean.mid);
			ShopStaffBean.StaffBean auth = getStaff(refundBean.auth_mid);
			if (staffBean != null) {
				operator = staffBean.username;
				if (auth != null && !TextUtils.isEmpty(auth.mid)) {
					operator = auth.username + "授权" + staffBean.username;
				}
			}
			refundDetail += ("退款时间:" + DateUtil.timestampToString(refundBean.refundtime) + "\n"
					+ "退款金额:" + refundBean.refundmoney + "\n"
					+ "退款原因:" + refundBean.reason + "\n"
					+ "操作员:" + operator + dashed + "\n");
		}


		RefundMoudule module = new RefundMoudule(context);
		module.title = EnumUtil.MPayType.getName(this.entity.m_paytype);
		module.addtime = this.entity.order_time;
		module.mMoney = this.entity.paymoney;
		// The order id comes from the refund record; the other fields come from the loaded order.
		module.orderId = entity.orderid;
		module.paytime = this.entity.paytime;
		module.priMoney = this.entity.pri_paymoney;
		module.refundDetail = refundDetail;


		double dbDiscount = TextUtils.isEmpty(discount) ? 0 : Double.parseDouble(discount);
		// Total refunded is paid minus still received minus discount, e.g. 100 − 30 − 10 gives 60.
		double totalRefund = Double.parseDouble(this.entity.paymoney) - Double.parseDouble(this.entity.pri_paymoney) - dbDiscount;

		// Full refund only when nothing is left, which the clamp in refundSuccess makes exactly 0;
		// otherwise partial.
		if (Double.parseDouble(this.entity.pri_paymoney) == 0) {
			module.payStatus = "已退款";
		} else {
			module.payStatus = "已部分退款";
		}

		module.totalRefund = formatMoney(totalRefund);
		module.buyer = this.entity.buyer_account;
		module.payType = EnumUtil.MPayType.getName(this.entity.m_paytype);
		module.payWay = module.payType + EnumUtil.PayType.getName(this.entity.paytype);

		BluetoothPrintUtil.print(module);
	}


	/**
	 * The dialog is prefilled with the current reason; confirm needs non-empty trimmed text, and
	 * cancel keeps the previous reason.
	 */
	private void inputRemarks() {
		final ActionSheet customAlertDialog = new ActionSheet(context, R.style.ActionSheetDialog);
		customAlertDialog.setCanceledOnTouchOutside(true);

		View view = View.inflate(context, R.layout.dialog_input_remarks, null);
		((TextView) view.findViewById(R.id.tv_dialog_title)).setText("退款原因");
		final Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
		final Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
		final EditText editRemarks = (EditText) view.findViewById(R.id.edit_input_remarks);
		editRemarks.setHint("请输入退款原因");
		editRemarks.setText(remarks);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = editRemarks.getText().toString().trim();
				if (TextUtils.isEmpty(value)) {
					PromptUtil.toast(context, "请输入退款原因");
					return;
				}
				remarks = value;
				customAlertDialog.dismiss();
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customAlertDialog.dismiss();
			}
		});

		customAlertDialog.setContentView(view);
		customAlertDialog.show();
	}
}
