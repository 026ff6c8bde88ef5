/*
 * Shows one payment order's details and offers the actions its state allows: refund, cancel,
 * restart payment, re-query and Bluetooth reprint. The order either arrives serialized in the
 * launching intent or is fetched by the intent's orderId extra. Either way it lands in entity, and
 * fillData redraws the labels and buttons from it. The server-changing actions end by calling
 * getOrderDetails again, directly or through refreshOrder, so the screen is redrawn from fresh
 * data. An OrderUpdateEvent with isSuccess posted on the EventBus triggers the same reload while
 * the activity is registered.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zalvivel.lfys.common.HttpCallBack;
import com.zalvivel.lfys.entity.OrderPayQrCodeEntiy;
import com.zalvivel.lfys.event.OrderUpdateEvent;
import com.zalvivel.lfys.module.PayPrintModule;
import com.zalvivel.lfys.mpv.bean.BarCodeBean;
import com.zalvivel.lfys.mpv.bean.BaseBean;
import com.zalvivel.lfys.mpv.bean.OrderListBean;
import com.zalvivel.lfys.mpv.bean.ShopStaffBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.BluetoothUtil;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.util.ShopOwnerUtil;
import com.zalvivel.lfys.view.circleimageview.CustomAlertDialog;

import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class OrderDetailsActivity extends NavigationActivity {
	/**
	 * Read only when a payment is restarted, where it is passed on unchanged to QRCodePayActivity.
	 */
	private String payWay;
	/**
	 * The order on screen, replaced by the first result of each successful getOrderDetails call;
	 * the click handlers dereference it directly, so it must be set before any action button is
	 * clicked, and only rePrint checks it for null.
	 */
	private OrderListBean.Order entity;
	/**
	 * Taken from the launching intent; it is the only key getOrderDetails sends to the server.
	 */
	private String orderId;
	@ViewInject(R.id.tv_shopname)
	private TextView tvShopname;// 门店名称
	
	@ViewInject(R.id.tv_money_label)
	private TextView tvPriMoney;// 金额

	@ViewInject(R.id.tv_key)
	private TextView tvKey;// 商户key
	@ViewInject(R.id.tv_orderid)
	private TextView tvOrderId;// 订单ID
	@ViewInject(R.id.tv_trade_no)
	private TextView tvTradeNo;// 交易单号
	@ViewInject(R.id.tv_user_no)
	private TextView tvUserNo;// 收款员工
	@ViewInject(R.id.tv_buyer_account)
	private TextView tvBuyerAccount;// 买家帐号
	@ViewInject(R.id.tv_remarks)
	private TextView tvRemarks;// 备注
	@ViewInject(R.id.tv_paytype)
	private TextView tvPaytype;// 支付类型
	@ViewInject(R.id.tv_paystatus)
	private TextView tvPayStatus;// 支付状态
	@ViewInject(R.id.tv_paytime)
	private TextView tvPaytime;// 支付时间
	@ViewInject(R.id.tv_add_time)
	private TextView tvAddTime;// 加入时间
	@ViewInject(R.id.tv_is_refund)
	private TextView tvIsRefund;// 是否为撤销/退款单

	@ViewInject(R.id.tv_money)
	private TextView tvMoney;// 实收金额
	@ViewInject(R.id.tv_payment)
	private TextView tvpayment;
	@ViewInject(R.id.tv_cancel_order)
	private TextView tvCancelOrder;// 撤销订单按钮

	@ViewInject(R.id.tv_refund)
	private TextView  tvRefund;// 退款按钮
	
	@ViewInject(R.id.tv_restart_pay)
	private TextView  tvRestartPay;// 重新支付按钮
	
	@ViewInject(R.id.tv_refresh_order)
	private TextView tvRefreshOrder;// 刷新订单按钮
	
	@ViewInject(R.id.rl_order_operation)
	private RelativeLayout rlOrderOperation;// 订单操作条容器

	@ViewInject(R.id.rl_refund_detail)
	private RelativeLayout rlRefundDetail;// 查看退款详情按钮
	
	@ViewInject(R.id.btn_reprint)
	private RelativeLayout btnReprint;// 重新打印
	
	@ViewInject(R.id.ll_fix_qrcode)
	private LinearLayout llFixQrcode;//固定二维码
	
	
	/**
	 * Chooses the branch in checkIsShopOwner: CANCEL_FLAG runs the revoke checks, and any other
	 * value runs the refund checks.
	 */
	final int CANCEL_FLAG = 0;
	final int REFUND_FLAG = 1;
	public final static String ACTION_REFRESH="com.lfys.com.REFRESH";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		// Must run before initViews, because the @ViewInject fields stay null until injection
		// fills them.
		ViewUtils.inject(this);
		// Paired with the unregister in onDestroy, so events stop reaching the activity once it is
		// destroyed.
		EventBus.getDefault().register(this);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 *刷新订单事件
	 * @param event
	 */
	@Subscribe
	public void onOrderRefreshEvent(OrderUpdateEvent event){
		// Only successful updates trigger a reload; a failed update leaves the screen as it is.
		if(event.isSuccess){
			getOrderDetails();
		}
	}

	@Override
	public void initViews() {
		super.initTopNavigationBar();
		ivTopbarLogo.setVisibility(View.GONE);
		btnTopbarSearch.setVisibility(View.GONE);
		btnTopbarBill.setVisibility(View.GONE);
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("订单详情");

		entity = (OrderListBean.Order) getIntent().getSerializableExtra("entity");
		tvRefund.setOnClickListener(this);
		tvRefreshOrder.setOnClickListener(this);
		tvCancelOrder.setOnClickListener(this);
		tvRestartPay.setOnClickListener(this);

		// The intent's "1" flag takes precedence; otherwise the order's own fix_qrcode decides,
		// and with no order and no flag the row is hidden.
		if("1".equals(getIntent().getStringExtra("fix_qrcode"))){
			llFixQrcode.setVisibility(View.VISIBLE);
		}else{
			if(entity!=null&&"1".equals(entity.fix_qrcode)){
				llFixQrcode.setVisibility(View.VISIBLE);
			}else{
				llFixQrcode.setVisibility(View.GONE);
			}
		}

		orderId = getIntent().getStringExtra("orderId");
		payWay = getIntent().getStringExtra("payWay");
		// With no serialized order, the screen stays empty until the server answers; with one, it
		// is drawn at once without a request.
		if (entity == null) {
			getOrderDetails();
		} else {
			fillData();
		}
	}
	
	/**
	 * 设置重新打印按钮
	 */
	private void setReprint() {
		// All three must hold: Bluetooth on, a printer object available, and the stored
		// connect-printer preference true. fillData only calls this for paid orders.
		if (BluetoothUtil.isBluetoothOn()&& BluetoothUtil.getPrinter()!=null&& context.sputil.getBoolean(getResources().getString(R.string.sp_connect_printer), false)) {
			btnReprint.setVisibility(View.VISIBLE);
			btnReprint.setOnClickListener(this);
		}else{
			btnReprint.setVisibility(View.GONE);
		}
	}
	/**
	 * 填充数据
	 */
	private void fillData() {
		// fillData can run many times, for example after a refresh, so these buttons are hidden
		// first and shown again only if the new state allows.
		btnReprint.setVisibility(View.GONE);
		String discountStr = "";
		tvShopname.setText(entity.shopname);
		tvRestartPay.setVisibility(View.GONE);
		tvCancelOrder.setVisibility(View.GONE);
		getShopStaff(entity.mid);
		tvKey.setText(sputil.getString("APP_KEY", ""));
		tvOrderId.setText(entity.orderid);
		tvTradeNo.setText(entity.trade_no);
		tvBuyerAccount.setText(entity.buyer_account);
		tvRemarks.setText(entity.remarks);
		tvPaytype.setText(EnumUtil.PayType.getName(entity.paytype));
		// The received amount defaults to the remaining paid amount; pending or failed orders show
		// 0 instead.
		String realMoney =entity.pri_paymoney;
		if ("0".equals(entity.paystatus)) {
			tvPaytime.setText("");
			tvPayStatus.setText("待付款");
			realMoney = "0";
		} else if ("1".equals(entity.paystatus)) {
			tvPaytime.setText(DateUtil
					.timestampToString(entity.paytime));
			tvPayStatus.setText("支付成功");
			setReprint();
		} else {
			tvPaytime.setText("");
			tvPayStatus.setText("支付失败");
			realMoney = "0";
		}
		tvAddTime.setText(DateUtil.timestampToString(entity.order_time));
		// is_refund "0" is normal, "1" is revoked, and anything else is treated as refunded and
		// judged by the remaining amount.
		if ("0".equals(entity.is_refund)) {
			tvIsRefund.setText("正常");
		} else if("1".equals(entity.is_refund)){
			tvIsRefund.setText("已撤销");
		} else {
			// Example: paymoney "100" and pri_paymoney "30" gives 30 < 100, so the order shows as
			// partially refunded with 30 received; pri_paymoney "0" shows as fully refunded. If
			// remaining equals paymoney, neither branch matches and the label keeps its previous
			// text. A null or non-numeric amount makes parseDouble throw.
			double payMoney =Double.parseDouble(entity.paymoney);
			double remainingMoney = Double.parseDouble(entity.pri_paymoney);
			if(remainingMoney <=0){
				tvIsRefund.setText("已退款");
				tvRefund.setVisibility(View.GONE);
				rlRefundDetail.setVisibility(View.VISIBLE);
			}else if (remainingMoney<payMoney) {
				tvIsRefund.setText("已部分退款");
				realMoney = entity.pri_paymoney;
				tvRefund.setVisibility(View.VISIBLE);
				rlRefundDetail.setVisibility(View.VISIBLE);
			}
		}
		// Any other m_paytype leaves the payment label untouched.
		if ("alipay".equals(entity.m_paytype)) {
			tvpayment.setText("支付宝");
		} else if ("wxpay".equals(entity.m_paytype)) {
			tvpayment.setText("微信支付");
		} else if ("bdpay".equals(entity.m_paytype)) {
			tvpayment.setText("百度钱包");
		}
		// The discount line is appended to the order amount only when getTotalDiscount returns
		// non-empty text.
		if(!TextUtils.isEmpty(entity.getTotalDiscount())){
			discountStr="\n优惠金额"+entity.getTotalDiscount()+"元";
		}
		tvPriMoney.setText("订单金额" + entity.paymoney + "元"+discountStr);
		tvMoney.setText("实收金额" + realMoney + "元");
		rlOrderOperation.setVisibility(View.VISIBLE);

		tvRefreshOrder.setVisibility(View.VISIBLE);
		
		if(entity != null) {
			// Restart is offered only for pending, non-refunded orders whose paytype is "2", the
			// QR-scan type according to restartPay's message.
			if("0".equals(entity.paystatus)&&"0".equals(entity.is_refund)&&"2".equals(entity.paytype)){
				tvRestartPay.setVisibility(View.VISIBLE);
			}
			if("0".equals(entity.paystatus)&&"0".equals(entity.is_refund)){
				tvCancelOrder.setVisibility(View.VISIBLE);
			}
			double priMoney = Double.parseDouble(entity.pri_paymoney);
			// Refund stays available while a paid order still has money left, including after a
			// partial refund.
			if("1".equals(entity.paystatus) && priMoney >0){
				tvRefund.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Created on every click, although only the refund branch uses it.
		ShopOwnerUtil util = new ShopOwnerUtil(context);
		switch (v.getId()) {
		case R.id.tv_refund:// 退款
			// When getRule("3") is false, the shop-owner check must succeed first, and its authMid
			// is forwarded; otherwise the refund screen opens with a null auth_mid.
			if(!getRule("3")){
				util.setListener(new ShopOwnerUtil.onCheckShopOwnerListener() {
					
					@Override
					public void onCheckSuccess(String authMid) {
						preRefund(authMid);
					}
				});
				util.checkIsShopOwner();
			}else{
				preRefund(null);
			}
			break;
		case R.id.tv_cancel_order:// 撤销订单
			// The cancel click is silently ignored when getRule("4") is false; cancelOrder still
			// asks for confirmation.
			if(!getRule("4"))return;
			cancelOrder(entity.orderid);
			break;
		case R.id.tv_refresh_order:
			refreshOrder(entity.orderid, true);
			break;
		case R.id.tv_refund_detail:
			Intent i = new Intent(context, RefundDetailActivity.class);
			i.putExtra("orderId", entity.orderid);
			context.startActivity(i);
			break;
		case R.id.tv_restart_pay://重新下单
			restartPay(entity.orderid);
			break;
		case R.id.btn_reprint:
			rePrint();
			break;
		default:
			break;
		}
		// Every click is also passed to the superclass after the switch, including clicks handled
		// above.
		super.onClick(v);
	}
	
	private void preRefund(String authMid){
		// The refund itself happens in RefundActivity; this only hands over the order id and the
		// authorizing id, which may be null.
		Intent i = new Intent(context, RefundActivity.class);
		i.putExtra("orderId", entity.orderid);
		i.putExtra("auth_mid", authMid);
		context.startActivity(i);
	}

	/**
	 * 
	 * 查询订单
	 * 
	 * @param orderId
	 * 
	 * @param isUserAction
	 */
	private void refreshOrder(String orderId, final boolean isUserAction) {
		// Asks the server to re-query the order's payment state, and on success reloads the
		// details so fillData redraws with the new status.
		BaseView callback = new BaseView<BarCodeBean>() {
			@Override
			public void onDataLoaded(BarCodeBean data) {
				if(data!=null&&data.isSuccess()){
					getOrderDetails();
				}
			}
		};
		BasePresenter presenter = new CommonPresenter<>(callback, context,
				BarCodeBean.class);
		Map<String, String> params = new TreeMap<>();
		params.put("service", "pay.comm.query_order");
		params.put("orderid", orderId);
		presenter.getData(params, "payapi/pay/query_order");
	}
	/**
	 * 订单打印
	 */
	private void rePrint() {
		// Reprinting needs the loaded order; without it the user only gets a toast.
		if(entity==null){
			PromptUtil.toast(OrderDetailsActivity.this, "订单查询失败");
			return;
		}
		PayPrintModule print = new PayPrintModule(context);
		// Copies the order into the print module; payWay is the m_paytype name followed by the
		// paytype name.
		print.isReprint = true;
		print.title = EnumUtil.MPayType.getName(entity.m_paytype);
		print.addtime = entity.order_time;
		print.buyer = entity.buyer_account;
		print.mMoney = entity.paymoney;
		print.orderId = entity.orderid;
		print.paytime = entity.paytime;
		print.priMoney = entity.pri_paymoney;
		print.coupondiscount=entity.getTotalDiscount();
		print.remarks = entity.remarks;
		print.payWay =print.title + EnumUtil.PayType.getName(entity.paytype);
		// For refunded orders the printed status follows the same remaining-amount rule as
		// fillData. If remaining equals paymoney, payStatus is left unset. Any other is_refund
		// prints as paid, since the reprint button only appears for paid orders.
		if("2".equals(entity.is_refund)){
			double payMoney = Double.parseDouble(entity.paymoney);
			double remainingMoney = Double.parseDouble(entity.pri_paymoney);
			if(remainingMoney <=0){
				print.payStatus="已退款";
			}else if (remainingMoney<payMoney) {
				print.payStatus="已部分退款";
			}
		}else{
			print.payStatus="支付成功";
		}
		BluetoothPrintUtil.print(print);
	}
	/**
	 * 退款操作
	 * 
	 * @param orderid
	 *            订单号
	 * @param postData
	 *            附加的请求参数
	 */
	private void refund(final String orderid, String postData) {
		// The callback is installed on the shared netUtil before doPost, so this response is the
		// one it handles. The reply is DES-decrypted, and status "1" shows the server's info and
		// re-queries the order without a user action; decrypt or parse errors are only logged.
		netUtil.setHttpCallBack(new HttpCallBack() {

			@Override
			public void httpCallBack(String result) {
				try {
					String jsonString = DesUtil.decrypt(result,
							getPaymentDesKey());
					JSONObject json = new JSONObject(jsonString);
					if ("1".equals(json.getString("status"))) {
						PromptUtil.toast(OrderDetailsActivity.this,
								json.getString("info"));
						refreshOrder(OrderDetailsActivity.this.entity.orderid, false);
					} else {
						PromptUtil.toast(OrderDetailsActivity.this,
								json.getString("info"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Every non-alipay type is sent as wxpay; for example, "bdpay" is sent as "wxpay".
		String paytype = "alipay";
		if (!"alipay".equals(entity.m_paytype)) {
			paytype = "wxpay";
		}
		// postData, the credential string from checkIsShopOwner, is appended after the order
		// fields.
		String params = "orderid=" + entity.orderid + "&m_paytype=" + paytype
				+ "&" + postData;
		RequestParams requestParams = getPaymentParams(params);
		netUtil.setLoadingMsg("退款中...");
		netUtil.doPost(getApiURLById(R.string.refund), requestParams);
	}

	/**
	 * 
	 * 撤销订单
	 * 
	 * @param orderId
	 */
	private void cancelOrder(final String orderId) {
		// The request is sent only after the user confirms; success shows a toast and reloads the
		// order.
		final CustomAlertDialog customAlertDialog = new CustomAlertDialog(this,
				"您确定要撤销该订单吗？");
		customAlertDialog.setOnOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customAlertDialog.dismiss();
				BaseView callback = new BaseView<BaseBean>() {
					@Override
					public void onDataLoaded(BaseBean data) {
						if (data != null && data.isSuccess()) {
							PromptUtil.toast(context, "撤销成功");
							getOrderDetails();
						}
					}
				};
				BasePresenter presenter = new CommonPresenter<>(callback,
						context, BaseBean.class);
				Map<String, String> params = new TreeMap<>();
				params.put("service", "pay.comm.cancel_order");
				params.put("orderid", orderId);
				presenter.getData(params, "payapi/pay/cancel_order");
			}
		});
		customAlertDialog.show();
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderDetails() {
		BaseView callback = new BaseView<OrderListBean>() {
			@Override
			public void onDataLoaded(OrderListBean data) {
				// A failed response or an empty list leaves entity and the screen unchanged.
				if(data!=null&&data.isSuccess()&&data.lists.size()>0){
					if (data != null && data.isSuccess()) {
						// Only the first match is used, since the query is by a single order id.
						entity = data.lists.get(0);
						fillData();
					}
				}
			}
		};
		BasePresenter presenter = new CommonPresenter<>(callback, context,
				OrderListBean.class);
		Map<String, String> params = new TreeMap<>();
		params.put("service", "order.list");
		params.put("orderid", orderId);
		presenter.getData(params, "payapi/pay/order_list");
	}
	
	/**
	 * 重新支付
	 * @param orderId
	 */
	private void restartPay(final String orderId) {
		// The state checks run in this order, so a paid order is rejected before its refund status
		// is looked at.
		if ("1".equals(entity.paystatus)) {
			PromptUtil.toast(this, "该订单已付款成功,无需重新支付！");
			return;
		}
		if("1".equals(entity.is_refund)){
			PromptUtil.toast(this, "该订单已撤销,无需重新支付！");
			return;
		}
		if("2".equals(entity.is_refund)){
			PromptUtil.toast(this, "该订单已退款,无需重新支付！");
			return;
		}
		if("2".equals(entity.paystatus)){
			PromptUtil.toast(this, "只有待付款订单才能重新支付！");
			return;
		}
		if(!"2".equals(entity.paytype)){
			PromptUtil.toast(this, "重新支付只支持二维码扫描方式!!");
		}
		try {
			// On status "1", the decrypted data is parsed into a QR-code order and
			// QRCodePayActivity is opened in restart mode with its amount. A failed decrypt or
			// parse shows a retry toast.
			netUtil.setHttpCallBack(new HttpCallBack() {
				@Override
				public void httpCallBack(String result) {
					OrderPayQrCodeEntiy qrCodeOrder = null;
					try {
						String jsonString = DesUtil.decrypt(result, getPaymentDesKey());
						JSONObject json = new JSONObject(jsonString);
						if ("1".equals(json.getString("status"))) {
							String data = json.getString("data");
							qrCodeOrder = gson.fromJson(data, OrderPayQrCodeEntiy.class);
							intent = new Intent(OrderDetailsActivity.this, QRCodePayActivity.class);
							intent.putExtra("isRestartPay", true);
							intent.putExtra("payWay", payWay);
							intent.putExtra("money", qrCodeOrder.getPaymoney());
							intent.putExtra("restartPayOrderEntity", qrCodeOrder);
							startActivity(intent);
						} else {
							PromptUtil.toast(OrderDetailsActivity.this, json.getString("info"));
						}
					} catch (Exception e) {
						PromptUtil.toast(OrderDetailsActivity.this, "请求失败,请重试！");
						e.printStackTrace();
					}
				}
			});
			// Uses the same alipay/wxpay mapping as refund.
			String paytype = "alipay";
			if (!"alipay".equals(entity.m_paytype)) {
				paytype = "wxpay";
			}
			// Unlike refund, no credentials are attached to this request.
			String params = "orderid=" + entity.orderid + "&m_paytype=" + paytype;
			RequestParams rp = getPaymentParams(params);
			netUtil.doPost(getApiURLById(R.string.repay), rp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是不是店长
	 * @param orderId
	 * @param flag
	 */
	protected void checkIsShopOwner(final String orderId,final int flag) {
		// The login response must report this job value before the protected action runs.
		final String job = "2";
		// The state checks reject invalid orders with a toast before any credentials or network
		// are involved.
		if (flag == CANCEL_FLAG) {
			if("1".equals(entity.is_refund)){
				PromptUtil.toast(this, "该订单已撤销,无法进行撤销！");
				return;
			}
			if("2".equals(entity.is_refund)){
				PromptUtil.toast(this, "该订单已退款,无法进行撤销！");
				return;
			}
			if("1".equals(entity.paystatus)){
				PromptUtil.toast(this, "该订单已支付成功,无法进行撤销！");
				return;
			}
			if("2".equals(entity.paystatus)){
				PromptUtil.toast(this, "只有待付款的订单才能撤销！");
				return;
			}
		}else {
			if ("0".equals(entity.paystatus)||"2".equals(entity.paystatus)) {
				PromptUtil.toast(this, "该订单还未付款,无法进行退款！");
				return;
			}
			if("1".equals(entity.is_refund)){
				PromptUtil.toast(this, "该订单已撤销,无法进行退款！");
				return;
			}
			if("2".equals(entity.is_refund)){
				PromptUtil.toast(this, "该订单或已退款,无法进行退款！");
				return;
			}
		}
		// Credentials come from shared preferences; if either is empty, the user counts as not
		// logged in.
		final String username = sputil.getString("SP_USERNAME", "");
		final String password = sputil.getString("REMEBER_PASSWORD", "");
		if (TextUtils.isEmpty(username)) {
			PromptUtil.toast(context, "您还没登陆，不允许进行操作");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			PromptUtil.toast(context, "您还没登陆，不允许进行操作");
			return;
		}
		final CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, "您确定要退款吗？");
		customAlertDialog.setOnOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before sending, so a second tap finds it not showing and
				// sends nothing.
				if (customAlertDialog != null && customAlertDialog.isShowing()) {
					customAlertDialog.dismiss();
					final String postData = "username=" + username + "&password="
							+ password;
					RequestParams requestParams = getPaymentParams(postData);
					// Logs in again with the stored credentials to read the account's job; the
					// same postData is later forwarded to refund.
					http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.doLogin),
							requestParams, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										String jsonString = DesUtil
												.decrypt(responseInfo.result,
														getPaymentDesKey());
										JSONObject json = new JSONObject(
												jsonString);
										// There are three outcomes: success with the matching job
										// performs the action, a different job is refused as not
										// the owner, and anything else is reported as wrong
										// credentials. If the response has no data object, the
										// JSONException is caught and nothing is shown.
										if ("1".equals(json.getString("status"))
												&& json.getJSONObject("data")
														.get("job").equals(job)) {
											if(flag == CANCEL_FLAG){
												cancelOrder(orderId);
											}else {
												refund(orderId, postData);
											}
											PromptUtil.toast(context, "验证成功！");
										} else if (!json.getJSONObject("data").get("job").equals(job)) {
											PromptUtil.toast(context,
													"您不是店长，不能进行此操作");
										} else{
											PromptUtil.toast(context,
													"验证失败，用户名或密码错误");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// A network failure gives the user no feedback.
								@Override
								public void onFailure(HttpException error,
										String msg) {
								}
							});
				}
			}
		});
		customAlertDialog.show();
	}

	/**
	 * 获取员工信息
	 * 
	 * @param mid
	 */
	private void getShopStaff(final String mid) {
		// A mid of "0" or empty leaves the staff label untouched.
		if(!"0".equals(mid)&&!TextUtils.isEmpty(mid)){
			// A staff entry already available through getStaff fills the label without a request.
			ShopStaffBean.StaffBean staff = getStaff(mid);
			if (staff != null) {
				tvUserNo.setText(staff.truename);
				return;
			}
			BaseView callback = new BaseView<ShopStaffBean>() {
				@Override
				public void onDataLoaded(ShopStaffBean data) {
					if (data != null && data.isSuccess()) {
						// The whole staff response is stored as JSON under SP_SHOP_STAFF before
						// getStaff is asked again.
						sputil.putString("SP_SHOP_STAFF", new Gson().toJson(data));
						// The staff member who took the order may have left the staff list since.
						if (getStaff(mid) != null) {
							tvUserNo.setText(getStaff(mid).truename);
						}
					}
				}
			};
			BasePresenter presenter = new CommonPresenter<>(callback, context,
					ShopStaffBean.class);
			// The lookup only fills one label, so no loading indicator is shown.
			presenter.setShowLoading(false);
			Map<String, String> params = new TreeMap<>();
			params.put("service", "mer.staff");
			presenter.getData(params, "bsapi/merchant/mer_staff");
		}
	}
	
	
	
}
