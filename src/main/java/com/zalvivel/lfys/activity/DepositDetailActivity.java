/*
 * Shows one deposit order and lets the user cancel it, settle it for a typed amount, reprint it,
 * or pull down to re-read its status. The order comes from a serialized DepositBillBean extra,
 * from an order id extra loaded through getList, or from both. Every server reply is written back
 * into the shared entity field, and fillData redraws all views from it. Cancel and settle may
 * first pass through a ShopOwnerUtil check that supplies an authorizing mid, then a confirmation
 * dialog, then the request. A failed request schedules queryDeposit 2000 ms later to re-read the
 * status.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.util.MoneyTextWatcher;
import com.zalvivel.lfys.event.DepositPrintEvent;
import com.zalvivel.lfys.event.RefreshBillEvent;
import com.zalvivel.lfys.module.DepositPrintModule;
import com.zalvivel.lfys.mpv.bean.DepositBarcodeBean;
import com.zalvivel.lfys.mpv.bean.DepositBillListBean;
import com.zalvivel.lfys.mpv.bean.DepositBillListBean.DepositBillBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.ColorUtil;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.util.ShopOwnerUtil;
import com.zalvivel.lfys.util.ShopOwnerUtil.onCheckShopOwnerListener;
import com.zalvivel.lfys.view.circleimageview.CustomAlertDialog;
import com.zalvivel.lfys.view.circleimageview.PullToRefreshLayout;
import com.zalvivel.lfys.view.circleimageview.PullToRefreshLayout.OnRefreshListener;

import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class DepositDetailActivity extends NavigationActivity {

	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout refreshLayout;
	@ViewInject(R.id.tv_orderid)
	private TextView tvOrderId;
	@ViewInject(R.id.tv_trans_id)
	private TextView tvTransId;
	@ViewInject(R.id.tv_account)
	private TextView tvAccount;
	@ViewInject(R.id.tv_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_deposit_money)
	private TextView tvDepositMoney;
	@ViewInject(R.id.tv_consume_money)
	private TextView tvConsumeMoney;
	@ViewInject(R.id.tv_paystatus)
	private TextView tvPaystatus;
	@ViewInject(R.id.tv_clear_status)
	private TextView tvClearStatus;
	@ViewInject(R.id.tv_remarks)
	private TextView tvRemarks;
	@ViewInject(R.id.edit_consume_money)
	private EditText editConsumeMoney;
	@ViewInject(R.id.edit_remarks)
	private TextView editRemarks;
	@ViewInject(R.id.ll_bottom)
	private LinearLayout llBottom;
	@ViewInject(R.id.btn_reprint)
	private RelativeLayout btnReprint;
	@ViewInject(R.id.tv_money)
	private TextView tvMoney;

	@ViewInject(R.id.ll_clear_time)
	private LinearLayout llClearTime;
	@ViewInject(R.id.tv_clear_time)
	private TextView tvClearTime;
	@ViewInject(R.id.tv_label_pretime)
	private TextView tvLabelPretime;
	@ViewInject(R.id.tv_info)
	private TextView tvInfo;
	/**
	 * Created in initViews and reused for every owner check; each click replaces its listener, so
	 * the most recent button decides which dialog opens after a successful check.
	 */
	private ShopOwnerUtil util;
	/**
	 * The displayed order. It stays null until an intent extra or getList supplies it, and every
	 * click case and the refresh check it for null first. Server replies update its fields in
	 * place.
	 */
	private DepositBillBean entity;
	/**
	 * Kept so fillData can remove the previous watcher before it adds a new one.
	 */
	private MoneyTextWatcher moneyWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit_details);
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// When getRule("36") returns false, the dialog opens only after ShopOwnerUtil reports
		// success and hands over a mid. Otherwise it opens at once with a null mid, which cancel
		// replaces with context.getMid().
		case R.id.btn_cancle:
			if(entity !=null){
				if(!getRule("36")){
					util.setListener(new onCheckShopOwnerListener() {
						
						@Override
						public void onCheckSuccess(String mid) {
							showCancelDialog(mid);
						}
					});
					util.showCheckOwnerDialog();
				}else{
					showCancelDialog(null);
				}
			}
			break;
		case R.id.btn_finish:
			// The amount is checked here before any dialog and again in finish; an empty field or
			// a value of 0 or below stops with a toast.
			String consumeMoney = editConsumeMoney.getText().toString();
			if(TextUtils.isEmpty(consumeMoney) || Double.parseDouble(consumeMoney) <= 0){
				PromptUtil.toast(context, "请输入消费金额");
				return;
			}
			if(entity != null){
				// Same gate as cancel, but keyed on "35" and started with checkIsShopOwner instead
				// of showCheckOwnerDialog.
				if(!getRule("35")){
					util.setListener(new onCheckShopOwnerListener() {
						
						@Override
						public void onCheckSuccess(String mid) {
							showFinishDialog(mid);
						}
					});
					util.checkIsShopOwner();
				}else{
					showFinishDialog(null);
				}
			}
			break;
		case R.id.btn_reprint:
			if(entity != null){
				// The flag is set on the shared entity before printing and is not cleared
				// afterwards, so it stays true on that object.
				entity.isReprint = true;
				DepositPrintModule module = new DepositPrintModule(context);
				module.bean = entity;
				BluetoothPrintUtil.print(module);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Only the OK button is wired. It dismisses the dialog and sends the cancel request for
	 * entity.orderid with the given mid.
	 */
	private void showCancelDialog(String mid) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context,"是否确定撤销预授权?");
		dialog.setOkTitle("是");
		dialog.setCancleTitle("否");
		dialog.setOnOkClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cancel(entity.orderid,mid);
			}

		});
		dialog.show();
		
	}

	/**
	 * Builds a summary from the deposit amount, the typed consume amount, paytime and the remarks
	 * field, and sends finish only from its positive button.
	 */
	private void showFinishDialog(String mid) {
		final Dialog dialog = new Dialog(context, R.style.CustomAlertDialog);
		View view = View.inflate(context, R.layout.dialog_deposit_finish, null);
		TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);
		TextView tvConsumeMoney = (TextView) view.findViewById(R.id.tv_consume_money);
		TextView tvConsumeTime = (TextView) view.findViewById(R.id.tv_consume_time);
		TextView tvRemarks = (TextView) view.findViewById(R.id.tv_remarks);
		String colorRed = ColorUtil.changeColor(R.color.text_color_red, context);
		view.findViewById(R.id.positiveButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish(entity.orderid, mid);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.negativeButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvMoney.setText(Html.fromHtml("<font color='"+colorRed+"'>" + entity.paymoney + "</font>元"));
		tvConsumeMoney.setText(Html.fromHtml("<font color='"+colorRed+"'>" + editConsumeMoney.getText().toString() + "</font>元"));
		tvConsumeTime.setText(DateUtil.timestampToString(entity.paytime));
		tvRemarks.setText(editRemarks.getText().toString().trim());
		// Not cancelable, so only the two buttons close it.
		dialog.setCancelable(false);
		dialog.setContentView(view);
		LayoutParams lp = dialog.getWindow().getAttributes();
		// Width is 90% of screenWidth, cast down to int: a 1080-pixel screen gives 972.
		lp.width = (int) (screenWidth * 0.9);
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	@Override
	public void initViews() {
		super.initViews();
		initTopNavigationBar();
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("交易详情");
		btnTopbarSearch.setVisibility(View.GONE);
		btnTopbarBill.setVisibility(View.GONE);
		btnReprint.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout refreshView) {
				// paystatus "0" uses the plain order query and "1" uses the deposit query. With no
				// entity or another paystatus, refreshFinish(FAIL) ends the pull with a failed result.
				if(entity != null){
					if("0".equals(entity.paystatus)){
						refreshOrder(entity.orderid);//刷新订单
					}else if("1".equals(entity.paystatus)){
						queryDeposit(entity.orderid);//查询预授权订单
					}else{
						refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					}
				}else{
					refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				}
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout refreshView) {
				
			}
		});
		util = new ShopOwnerUtil(context);
		// An INTENT_ENTITY extra is shown at once. An INTENT_ORDERID extra then fetches the order,
		// and a successful reply replaces entity. With neither extra, entity stays null, the
		// buttons do nothing and a pull ends in FAIL.
		entity = (DepositBillBean) getIntent().getSerializableExtra("INTENT_ENTITY");
		if(entity != null){
			fillData();
		}
		String orderid = getIntent().getStringExtra("INTENT_ORDERID");
		if(!TextUtils.isEmpty(orderid)){
			getList(orderid);
		}
	}
	
	/**
	 * 查询预授权状态
	 */
	private void queryDeposit(String orderid) {
		// An empty id returns without sending any request.
		if(TextUtils.isEmpty(orderid)){
			return;
		}
		BaseView<DepositBarcodeBean> view = new BaseView<DepositBarcodeBean>() {

			@Override
			public void onDataLoaded(DepositBarcodeBean result) {
				// On success only paystatus, is_pre and pretime are copied into entity before the
				// redraw.
				if(result !=null && result.isSuccess()){
					refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					entity.paystatus = result.paystatus;
					entity.is_pre = result.is_pre;
					entity.pretime = result.pretime;
					fillData();
				}else{
					refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				}
			}
		};
		CommonPresenter<DepositBarcodeBean> presenter = new CommonPresenter<DepositBarcodeBean>(view, context, DepositBarcodeBean.class);
		Map<String ,String > map = new TreeMap<>();
		map.put("service", "pay.comm.query_deposit");
		map.put("orderid", orderid);
		// The presenter's own loading display is turned off; the outcome is reported through
		// refreshFinish.
		presenter.setShowLoading(false);
		presenter.getData(map, "deposit/pay/query_deposit");
	}

	/**
	 * 撤销预授权
	 */
	private void cancel(String orderid,String authMid) {
		if(TextUtils.isEmpty(orderid)){
			return;
		}
		// An empty mid, such as the null passed when no owner check ran, falls back to the
		// context's mid.
		if(TextUtils.isEmpty(authMid)){
			authMid = context.getMid();
		}
		BaseView<DepositBarcodeBean> view = new BaseView<DepositBarcodeBean>() {

			@Override
			public void onDataLoaded(DepositBarcodeBean result) {
				if(result != null && result.isSuccess()){
					PromptUtil.toast(context, "撤销成功");
					// On success the events are posted before entity is updated; info is set to
					// the trimmed remarks text.
					EventBus.getDefault().post(new RefreshBillEvent());
					EventBus.getDefault().post(new DepositPrintEvent(result.orderid));
					entity.paystatus = result.paystatus;
					entity.is_pre = result.is_pre;
					entity.pretime = result.pretime;
					entity.info = editRemarks.getText().toString().trim();
					fillData();
				}else{
					// On failure the status is re-read through queryDeposit after 2000 ms, so a
					// successful query redraws the screen from the server's reported state.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							queryDeposit(orderid);
						}
					}, 2000);
				}
			}
		};
		CommonPresenter<DepositBarcodeBean> presenter = new CommonPresenter<DepositBarcodeBean>(view, context, DepositBarcodeBean.class);
		Map<String ,String > map = new TreeMap<>();
		map.put("service", "pay.comm.cancel_order");
		map.put("orderid", orderid);
		map.put("auth_mid", authMid);
		// The remarks go to the server untrimmed, while entity.info stores the trimmed text.
		map.put("info", editRemarks.getText().toString());
		presenter.getData(map , "deposit/pay/cancel_order");
	}

	/**
	 * 预授权结算
	 */
	private void finish(String orderid,String authMid) {
		if(TextUtils.isEmpty(orderid)){
			return;
		}
		if(TextUtils.isEmpty(authMid)){
			authMid = context.getMid();
		}
		// Re-checks the amount with the same rule as onClick, so this method is guarded on its own
		// as well.
		String money = editConsumeMoney.getText().toString();
		if(TextUtils.isEmpty(money) || Double.parseDouble(money) <= 0){
			PromptUtil.toast(context, "请输入消费金额");
			return;
		}
		BaseView<DepositBarcodeBean> view = new BaseView<DepositBarcodeBean>() {

			@Override
			public void onDataLoaded(DepositBarcodeBean result) {
				if(result != null && result.isSuccess()){
					PromptUtil.toast(context, "结算成功");
					EventBus.getDefault().post(new RefreshBillEvent());
					EventBus.getDefault().post(new DepositPrintEvent(result.orderid));
					entity.paystatus = result.paystatus;
					entity.is_pre = result.is_pre;
					// Settlement also copies pri_paymoney, which fillData shows as the consume
					// amount.
					entity.pri_paymoney = result.pri_paymoney;
					entity.pretime = result.pretime;
					entity.info = editRemarks.getText().toString().trim();
					fillData();
				}else{
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							queryDeposit(orderid);
						}
					}, 2000);
				}
			}
		};
		CommonPresenter<DepositBarcodeBean> presenter = new CommonPresenter<DepositBarcodeBean>(view, context, DepositBarcodeBean.class);
		Map<String ,String > map = new TreeMap<>();
		map.put("service", "pay.comm.finish_order");
		map.put("orderid", orderid);
		map.put("money", editConsumeMoney.getText().toString());
		map.put("info",editRemarks.getText().toString());
		map.put("auth_mid", authMid);
		presenter.getData(map , "deposit/pay/finish_order");
	}

	/**
	 * 获取预授权账单
	 */
	private void getList(String orderid){
		if(TextUtils.isEmpty(orderid)){
			return;
		}
		BaseView<DepositBillListBean> view = new BaseView<DepositBillListBean>() {
			
			@Override
			public void onDataLoaded(DepositBillListBean result) {
				// Only the first list entry is used; a failed or empty reply leaves entity
				// unchanged.
				if(result != null && result.isSuccess() && result.lists.size() > 0){
					entity = result.lists.get(0);
					fillData();
				}
			}
		};
		BasePresenter<DepositBillListBean> presenter = new CommonPresenter<DepositBillListBean>(view, context, DepositBillListBean.class);
		Map<String, String> map = new TreeMap<>();
		map.put("service", "order.list");
		map.put("orderid", orderid);
		presenter.getData(map , "deposit/pay/order_list");	
	}
	
	/**
	 * Redraws every view from entity and is called again after each successful server reply.
	 */
	private void fillData() {
		if(entity == null){
			return;
		}
		// Removing the old watcher first keeps at most one MoneyTextWatcher on the field however
		// often fillData runs. The new watcher is built with paymoney parsed as a double.
		editConsumeMoney.removeTextChangedListener(moneyWatcher);
		moneyWatcher = new MoneyTextWatcher(context, editConsumeMoney, Double.parseDouble(entity.paymoney));
		editConsumeMoney.addTextChangedListener(moneyWatcher);
		tvOrderId.setText(entity.orderid);
		tvTransId.setText(entity.trade_no);
		tvAccount.setText(entity.buyer_account);
		tvTime.setText(DateUtil.timestampToString(entity.paytime));
		String colorRed = ColorUtil.changeColor(R.color.text_color_red, context);
		tvDepositMoney.setText(Html.fromHtml("<font color='"+colorRed+"'>" + entity.paymoney + "</font>元"));
		tvConsumeMoney.setText(Html.fromHtml("<font color='"+colorRed+"'>" + entity.pri_paymoney + "</font>元"));
		tvPaystatus.setText(EnumUtil.Paystatus.getName(entity.paystatus));
		tvClearStatus.setText(EnumUtil.Cleartatus.getName(entity.is_pre));
		tvRemarks.setText(entity.remarks);
		// The action bar is shown only when paystatus is "1" and is_pre is "0"; any other pair
		// hides it and shows the clear time. Example: paystatus "1" with is_pre "2" hides the bar,
		// shows the reprint button, and relabels the time row.
		if(!"1".equals(entity.paystatus) || !"0".equals(entity.is_pre)){
			llBottom.setVisibility(View.GONE);
			llClearTime.setVisibility(View.VISIBLE);
			tvClearTime.setText(DateUtil.timestampToString(entity.pretime));
		}else{
			llBottom.setVisibility(View.VISIBLE);
		}
		// This code only ever makes the reprint button visible; fillData never hides it.
		if("1".equals(entity.paystatus)){
			btnReprint.setVisibility(View.VISIBLE);
		}
		if("1".equals(entity.is_pre)){
			llClearTime.setVisibility(View.VISIBLE);
			tvClearTime.setText(DateUtil.timestampToString(entity.pretime));
		}else if("2".equals(entity.is_pre)){
			tvLabelPretime.setText("撤销时间");
			llClearTime.setVisibility(View.VISIBLE);
			tvClearTime.setText(DateUtil.timestampToString(entity.pretime));
		}
		tvInfo.setText(entity.info);
	}
	
	/**
	 * 刷新账单
	 */
	private void refreshOrder(String orderid){
		// Unlike queryDeposit, this copies only is_pre and paystatus, so pretime keeps its earlier
		// value.
		BaseView<DepositBarcodeBean> view = new BaseView<DepositBarcodeBean>() {

			@Override
			public void onDataLoaded(DepositBarcodeBean result) {
				if(result != null && result.isSuccess()){
					refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					entity.is_pre = result.is_pre;
					entity.paystatus = result.paystatus;
					fillData();
				}else{
					refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				}
			}
		};
		CommonPresenter<DepositBarcodeBean> presenter = new CommonPresenter<DepositBarcodeBean>(view, context, DepositBarcodeBean.class);
		Map<String , String> map = new TreeMap<>();
		map.put("service", "pay.comm.query_order");
		map.put("orderid", orderid);
		presenter.getData(map, "deposit/pay/query_order");
	}
}
