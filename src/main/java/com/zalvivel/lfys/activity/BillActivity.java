/*
 * Shows a merchant's order flow for a time range, with channel totals, a paged order list filtered
 * by payment channel, and a second tab of paged refund records. Each order load starts with a
 * mer.gather request for per-channel amounts; its success callback fires order.list for page 1 and
 * then fills the totals and the channel label. A Timer started in onResume repeats that chain
 * every 5 seconds without a loading dialog and is stopped on pause, stop and destroy. The
 * starttime, endtime, paytype and currentTag fields are shared by the date picker, the channel
 * menu, pull-to-refresh and the timer, so each reload uses the latest filter.
 */
package com.zalvivel.lfys.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.BillListAdapter;
import com.zalvivel.lfys.adapter.RefundListAdapter;
import com.zalvivel.lfys.mpv.bean.GatherBean;
import com.zalvivel.lfys.mpv.bean.OrderListBean;
import com.zalvivel.lfys.mpv.bean.RefundListBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.TimeUtil;
import com.zalvivel.lfys.view.circleimageview.DoubleDatePicker.DoubleTimeSelectDialog;
import com.zalvivel.lfys.view.circleimageview.MyDatePickerDialog;
import com.zalvivel.lfys.view.circleimageview.PopupWindowUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class BillActivity extends NavigationActivity implements
		View.OnClickListener {
	// 支付宝流水===
	@ViewInject(R.id.tv_chanel)
	private TextView tvChanel;
	@ViewInject(R.id.btn_refresh)
	private Button btnRefresh;
	private RelativeLayout btnAlipayBill;
	/**
	 * Range bounds sent as order_time_s/e and refund_time_s/e; set in initViews, then replaced by
	 * the pickers before they call getOrderMoneyByDate.
	 */
	private String starttime;
	private String endtime;
	private TextView tvDate;
	private TextView tvMoney;
	private Intent intent;
	final static int MENU_MANUAL_REFRESH = 0;
	final static int MENU_DISABLE_SCROLL = 1;
	final static int MENU_SET_MODE = 2;
	final static int MENU_DEMO = 3;
	private PullToRefreshListView lvBill;
	private BillListAdapter adapter = null;
	private List<OrderListBean.Order> datas = new ArrayList<OrderListBean.Order>();
	private PopupWindow popupWindow;
	/**
	 * Per-channel pri_money from the last successful gather, defaulted to "0.00"; read again when
	 * the channel menu is built.
	 */
	private String alipayMoney;
	private String wxpayMoney;
	private String bestpayMoney;
	private String unpayMoney;
	/**一页展示多少条订单*/
	private static final int pagesize = 10;

	/**
	 * Channel filter sent as m_paytype: "" for all, else wxpay, alipay, unpay or best, matching
	 * menu indexes 0 to 4 held in currentTag.
	 */
	public String paytype = "";
	private int currentTag = 0;
	public int currentClickAlipayIndex = -1;
	public int currentClickWxpayIndex = -1;

	/**
	 * Handles of the latest order and gather requests, kept so pull-to-refresh can cancel them
	 * before it sends its own.
	 */
	private HttpHandler billHandler;
	private HttpHandler gatherHandler;
	private Timer orderTimer;

	// ===
	// 退款记录
	@ViewInject(R.id.tv_refund_record)
	private TextView tvRefundRecord;
	@ViewInject(R.id.lv_refund_record)
	private PullToRefreshListView lvRefundRecord;
	private RefundListAdapter adapterRefund;

	@ViewInject(R.id.tv_total_money)
	private TextView tvTotalMoney;
	private DoubleTimeSelectDialog mDoubleTimeSelectDialog;

	// ===

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		ViewUtils.inject(this);
		initViews();
		initPullToRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTimer();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();

		btnTopbarBill.setVisibility(View.GONE);
		btnTopbarSearch.setVisibility(View.VISIBLE);

		ivTopbarLogo.setVisibility(View.GONE);
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("流水");

		btnAlipayBill = (RelativeLayout) findViewById(R.id.rl_show_alipay_bill);
		btnAlipayBill.setSelected(true);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvMoney = (TextView) findViewById(R.id.tv_money);

		btnAlipayBill.setOnClickListener(this);
		tvDate.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);

		// The default range is today: the label ends at the current time, while the query covers
		// the whole day.
		tvDate.setText(DateUtil.currentDate() + " 00:00:00" + " - "
				+ DateUtil.currentDatetime());
		starttime = DateUtil.getDayForStart(DateUtil.currentDate());
		endtime = DateUtil.getDayForEnd(DateUtil.currentDate());

		adapterRefund = new RefundListAdapter(context);
		lvRefundRecord.setAdapter(adapterRefund);
		lvRefundRecord.setOnRefreshListener(new OnPullTORefreshListener());
		lvRefundRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RefundListBean.RefundBean refund = adapterRefund
						.getItem(position - 1);// ListView有head size +1
				Intent intent = new Intent(context,
						RefundItemDetailActivity.class);
				intent.putExtra("INTENT_ENTITY", refund);
				startActivity(intent);
			}
		});

		getOrderMoneyByDate(true);// 查询流水总金额并查询流水列表
	}

	/**
	 * 10秒后每5秒定时查询流水总金额
	 */
	private void startTimer() {
		// Cancelling any existing timer first keeps at most one polling task alive when onResume
		// runs again.
		stopTimer();
		orderTimer = new Timer();
		// TimerTask runs on the Timer's own background thread, not the UI thread; the first poll
		// comes 10000 ms after start, then every 5000 ms.
		orderTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				getOrderMoneyByDate(false);
			}
		}, 10000, 5000);
	}

	/** 停止定时任务 */
	private void stopTimer() {
		if (null != orderTimer) {
			orderTimer.cancel();
			orderTimer = null;
		}
	}

	/**
	 * 退款列表刷新
	 * 
	 * @param page
	 *            当前页
	 */
	public void getRefundList(int page) {
		// Page 0 or 1 means a fresh load: old rows are dropped and the request is sent as page 1.
		// Later pages only append in onDataLoaded.
		if (page < 2) {
			adapterRefund.clear();
			page = 1;
		}
		BaseView<RefundListBean> refundView = new BaseView<RefundListBean>() {

			@Override
			public void onDataLoaded(RefundListBean data) {
				lvRefundRecord.onRefreshComplete();
				if (data != null && data.isSuccess()) {
					adapterRefund.getDatas().addAll(data.lists);
					adapterRefund.notifyDataSetChanged();
				}
			}
		};
		BasePresenter presenter = new CommonPresenter<RefundListBean>(
				refundView, context, RefundListBean.class);
		Map paramsMap = new TreeMap();
		paramsMap.put("service", "refund.list");
		paramsMap.put("refund_time_s", starttime);
		paramsMap.put("refund_time_e", endtime);
		paramsMap.put("page_no", page + "");
		paramsMap.put("page_size", pagesize + "");
		presenter.getData(paramsMap, "payapi/pay/refund_list");

	}

	/**
	 * 初始化支付宝流水
	 */
	private void initPullToRefresh() {
		lvBill = (PullToRefreshListView) findViewById(R.id.lv_alipay_bill);
		lvBill.setMode(PullToRefreshBase.Mode.BOTH);
		lvBill.setOnRefreshListener(new BillOnRefreshListener("ALI_PAY"));
		adapter = new BillListAdapter(context);
		lvBill.setAdapter(adapter);
		lvBill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are read from datas, which holds the same list handed to the adapter by
				// setData, so the header-shifted position indexes both.
				String orderId = datas.get(position - 1).orderid;// ListView前面默认有一个head
				Intent intent = new Intent(context,
						OrderDetailsActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("payWay", datas.get(position - 1).m_paytype);
				intent.putExtra("entity", datas.get(position - 1));
				intent.putExtra("fix_qrcode", datas.get(position - 1).fix_qrcode);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		startTimer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_back:
			finish();
			break;
		case R.id.btn_refresh:// 刷新
			// Refresh follows whichever tab is selected; the refund tab restarts at page 1 through
			// getRefundList(0).
			if (btnAlipayBill.isSelected()) {
				getOrderMoneyByDate(true);// 查询流水总金额并查询流水列表
			} else if (tvRefundRecord.isSelected()) {
				getRefundList(0);// 查询退款列表
			}
			break;
		case R.id.btn_topbar_search:
			intent = new Intent(this, OrderSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_show_alipay_bill:// 汇总类型
			// Tapping the channel header while its tab is showing opens the channel menu; on the
			// refund tab it only switches back to the order list, without reloading.
			if (btnAlipayBill.isSelected()) {// 当前所在页面
				final String[] menus = { "全部通道",
						"微信" + " ￥" + wxpayMoney, "支付宝" + " ￥" + alipayMoney,
						"云闪付" + " ￥" + unpayMoney, "翼支付" + " ￥" + bestpayMoney };
				// 2.3 加载菜单点击的事件监听
				View.OnClickListener menuListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						// The tag indexes menus, so it must be 0 to 4; picking the current channel
						// only closes the menu.
						Integer tag = (Integer) v.getTag();// 获取点击的tag
						if (tag == currentTag) {//当前条目正常显示
							return;
						}
						currentTag = tag;
						tvChanel.setText(menus[tag]);
						switch (tag) {
						case 0:// 全部
							paytype = "";
							break;
						case 1:// 微信
							paytype = "wxpay";
							break;
						case 2:// 支付宝
							paytype = "alipay";
							break;
						case 3:// 云闪付
							paytype = "unpay";
							break;
						case 4:// 翼支付
							paytype = "best";
							break;
						default:
							break;
						}
						// A channel switch reloads the order list alone at page 1; the totals stay
						// from the last gather.
						getOrderList(1, true);
					}

				};
				// 2.1 准备popupWindow要显示的布局View
				popupWindow = PopupWindowUtil.createPopupListView(
						BillActivity.this, Arrays.asList(menus), menuListener);
				// 2.2 pop展示

				// 2.2.1 测量popupWindow的寛度
				int popupWindowWidth = popupWindow.getWidth();
				// 2.2.2 居中, xoff是x轴方向的偏移量,右为正
				int xoff = (btnAlipayBill.getWidth() - popupWindowWidth) / 2;
				popupWindow.showAsDropDown(btnAlipayBill, xoff, 0);// yoff是y轴方向便宜量,下为正

			} else {
				btnAlipayBill.setSelected(true);
				lvBill.setVisibility(View.VISIBLE);
				lvRefundRecord.setVisibility(View.GONE);
				tvRefundRecord.setSelected(false);
			}

			break;

		case R.id.tv_date:
			showCustomTimePicker();// 自定义时间选择;
			break;
		case R.id.tv_refund_record:// 退款记录
			if (!tvRefundRecord.isSelected()) {
				tvRefundRecord.setSelected(true);
				btnAlipayBill.setSelected(false);
				lvBill.setVisibility(View.GONE);
				lvRefundRecord.setVisibility(View.VISIBLE);
				// The refund list loads once, the first time the tab is opened while empty; after
				// that only refresh or pull reloads it.
				if (adapterRefund.getDatas().size() <= 0) {
					getRefundList(0);
				}
			}
			break;
		}
	}

	/**
	 * Builds the range dialog once and reuses it, limited to the span from a year ago to today.
	 */
	public void showCustomTimePicker() {
		String startTime = TimeUtil.getLastYearDate();
		String currentTime = TimeUtil.getCurDate();
		String defaultTime_endTime = TimeUtil.getCurDate();// 默认时间
		if (null == mDoubleTimeSelectDialog) {
			mDoubleTimeSelectDialog = new DoubleTimeSelectDialog(this,
					startTime, currentTime, defaultTime_endTime);
			mDoubleTimeSelectDialog
					.setOnDateSelectFinished(new DoubleTimeSelectDialog.OnDateSelectFinished() {
						@Override
						public void onSelectFinished(String starttime,
								String endtime) {
							BillActivity.this.starttime = DateUtil
									.dateToMillis1(starttime);
							BillActivity.this.endtime = DateUtil
									.dateToMillis1(endtime);
							tvDate.setText(starttime + " - " + endtime);

							getOrderMoneyByDate(true);
							LogUtils.i("");

						}
					});
			mDoubleTimeSelectDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
		}
		if (!mDoubleTimeSelectDialog.isShowing()) {
			mDoubleTimeSelectDialog.recoverButtonState();
			mDoubleTimeSelectDialog.show();
		}
	}

	/** 日期选择器 */
	private void chooseDate() {

		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based, so month 2 is written as 3; the picked day becomes
				// both ends of the range through getDayForStart and getDayForEnd.
				String datestr = year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth;
				tvDate.setText(datestr);
				starttime = DateUtil.getDayForStart(datestr);
				endtime = DateUtil.getDayForEnd(datestr);

				getOrderMoneyByDate(true);// 查询流水总金额并查询流水列表
			}
		};

		Calendar calendar = Calendar.getInstance();
		// The dialog opens on the date parsed from the current label by DateUtil.stringToDate.
		calendar.setTime(DateUtil.stringToDate(tvDate.getText().toString()));
		MyDatePickerDialog dialog = new MyDatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), // 月份是以0--11表示，所以比实际的时间小1
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle("请选择查询日期");
		dialog.show();
	}

	private void getOrderList(int page, final boolean showLoading) {
		BaseView<OrderListBean> orderView = new BaseView<OrderListBean>() {
			@Override
			public void onDataLoaded(OrderListBean data) {
				lvBill.onRefreshComplete();
				// page is 1 for every call except pull-up, so a timer refresh or channel switch that
				// succeeds replaces the rows; later pages append, and a failed reload keeps the rows.
				if (page < 2 && data != null && data.isSuccess()) {
					datas.clear();
				}
				if (data != null && data.isSuccess()) {
					datas.addAll(data.lists);
					adapter.setData(datas);
				}
			}
		};
		BasePresenter presenter = new CommonPresenter<OrderListBean>(orderView,
				context, OrderListBean.class);
		Map paramsMap = new TreeMap();
		paramsMap.put("service", "order.list");
		paramsMap.put("order_time_s", starttime);
		paramsMap.put("order_time_e", endtime);
		paramsMap.put("page_no", page + "");
		paramsMap.put("m_paytype", paytype);
		// A silent poll with rows on screen reloads them all in one request: with 30 rows it asks
		// page_no 1 with page_size 30, replacing the page_no set above. Beyond 200 rows it returns
		// before sending, so polling stops refreshing the list.
		if (!showLoading && adapter.getCount() != 0) {
			paramsMap.put("page_size", adapter.getCount() + "");
			paramsMap.put("page_no", "1");
			if (adapter.getCount() > 200) {
				return;// 已加载条数过多时不再定时刷新
			}
		} else {
			paramsMap.put("page_size", pagesize + "");
		}
		// The handle is saved so pull-to-refresh can cancel this request.
		presenter.setShowLoading(showLoading);
		billHandler = presenter.getData(paramsMap, "payapi/pay/order_list");
	}

	/**
	 * 获取流水总金额
	 * 
	 */
	private void getOrderMoneyByDate(final boolean showLoading) {
		BaseView<GatherBean> gatherView = new BaseView<GatherBean>() {
			// Nothing changes when the gather fails, and no order request is sent, so the list and
			// totals keep their last values.
			public void onDataLoaded(GatherBean data) {
				if (data != null && data.isSuccess()) {
					// The order request is fired before the amounts are parsed, and with the same
					// showLoading, so a timer poll stays silent for both.
					getOrderList(1, showLoading);
					alipayMoney = data.alipay.pri_money;
					wxpayMoney = data.wxpay.pri_money;
					bestpayMoney = data.best.pri_money;
					unpayMoney = data.unpay.pri_money;
					if (alipayMoney == null || "null".equals(alipayMoney)) {
						alipayMoney = "0.00";
					}
					if (wxpayMoney == null || "null".equals(wxpayMoney)) {
						wxpayMoney = "0.00";
					}
					if (bestpayMoney == null || "null".equals(bestpayMoney)) {
						bestpayMoney = "0.00";
					}
					if (unpayMoney == null || "null".equals(unpayMoney)) {
						unpayMoney = "0.00";
					}
					// "#.##" keeps at most two decimals and drops trailing zeros: 12.50 plus three
					// "0.00" amounts shows as ￥12.5, and all zeros show as ￥0.
					DecimalFormat df = new DecimalFormat("#.##");
					tvMoney.setText("￥"
							+ df.format(Double.parseDouble(alipayMoney)
									+ Double.parseDouble(wxpayMoney)
									+ Double.parseDouble(bestpayMoney)
									+ Double.parseDouble(unpayMoney)));
					// succ_money gets the same defaulting as pri_money through amount().
					tvTotalMoney.setText("￥"
							+ df.format(amount(data.alipay.succ_money)
									+ amount(data.wxpay.succ_money)
									+ amount(data.best.succ_money)
									+ amount(data.unpay.succ_money)));
					// For channels 1 to 4 the header label is rebuilt with the new amount; with
					// "all channels" it keeps its text.
					switch (currentTag) {
					case 0://全部
						break;
					case 1:// 微信
						tvChanel.setText("微信" + " ￥" + wxpayMoney);
						break;
					case 2:// 支付宝
						tvChanel.setText("支付宝" + " ￥" + alipayMoney);
						break;
					case 3:// 云闪付
						tvChanel.setText("云闪付" + " ￥" + unpayMoney);
						break;
					case 4:// 翼支付
						tvChanel.setText("翼支付" + " ￥" + bestpayMoney);
						break;
					}
				}
			}
		};
		BasePresenter presenter = new CommonPresenter<GatherBean>(gatherView,
				context, GatherBean.class);
		presenter.setShowLoading(showLoading);
		Map paramsMap = new TreeMap();
		paramsMap.put("service", "mer.gather");
		paramsMap.put("order_time_s", starttime);
		paramsMap.put("order_time_e", endtime);
		// union_pay is always sent as "1" with this request.
		paramsMap.put("union_pay", "1");
		gatherHandler = presenter.getData(paramsMap,
				"bsapi/merchant/mer_gather");
	}

	/** An amount of mer_gather; absent or the text "null" counts as 0. */
	private static double amount(String money) {
		return money == null || "null".equals(money) ? 0 : Double.parseDouble(money);
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

	/**
	 * Returns the activity itself, not the context field that setContext assigns.
	 */
	public BaseActivity getContext() {
		return this;
	}

	/** 退款记录刷新 */
	private class OnPullTORefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down is passed to the adapter's refresh with the list view.
			adapterRefund.refresh(lvRefundRecord);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The next page is worked out from the rows held: 20 rows give ceil(2.0) + 1 = 3, and
			// 23 rows give ceil(2.3) + 1 = 4.
			int page = (int) Math.ceil(adapterRefund.getCount() / (double) pagesize) + 1;
			// Clears the inherited loadingDialog field before the request.
			context.loadingDialog = null;// 重置进度loading
			getRefundList(page);
		}

	}

	/** 流水列表刷新 */
	private class BillOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		/**
		 * Channel key fixed at construction; initPullToRefresh passes "ALI_PAY", which is the only
		 * value that lets pull-up load more.
		 */
		private String payWay = null;

		public BillOnRefreshListener(String payWay) {
			this.payWay = payWay;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// In-flight requests are cancelled so a late response cannot complete the refresh or
			// change the rows after this one.
			if (gatherHandler != null) {
				gatherHandler.cancel();
			}
			if (billHandler != null) {
				billHandler.cancel();
			}
			// Pull-down reloads order page 1 with a loading dialog but does not request the gather
			// totals.
			getOrderList(1, true);// 查询流水列表
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			int page = 0;
			if (gatherHandler != null) {
				gatherHandler.cancel();
			}
			if (billHandler != null) {
				billHandler.cancel();
			}
			if ("ALI_PAY".equals(payWay)) {
				// The next page is counted from the rows held: 20 rows give page 3. A short last
				// page, such as 23 rows, gives page 4.
				page = (int) Math.ceil(datas.size() / (double) pagesize) + 1;
				getOrderList(page, true);
			}

		}
	}
}
