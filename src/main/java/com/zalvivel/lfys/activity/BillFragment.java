/*
 * Shows one day's payment takings in two collapsible sections, "ALI_PAY" and "WX_PAY", each with a
 * paged pull-to-refresh order list. The date in tvDate is turned into starttime and endtime, and
 * every request sends that range with the stored APP_KEY. onResume and a date change fetch the
 * per-type totals. Opening a section loads the first page through getOrderList, and pulls reload
 * or append pages through getOrderListByPosition. Tapping a row opens the detail screen and
 * records the row index, so the next onResume re-reads that order's status and updates the row in
 * place. Each section's open state lives in its cursor ImageView's tag.
 */
package com.zalvivel.lfys.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.OrderListlAdapter;
import com.zalvivel.lfys.common.HttpCallBack;
import com.zalvivel.lfys.entity.OrderBackRefreshEntity;
import com.zalvivel.lfys.entity.resp.OrderDetailEntity;
import com.zalvivel.lfys.entity.resp.OrderEntity;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.MyDatePickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a BaseActivity host: every request uses its sputil for APP_KEY, its http or netUtil to
 * send, its getURLById for endpoints and its gson for parsing.
 */
public class BillFragment extends Fragment implements View.OnClickListener{
	private BaseActivity context;
	/**
	 * Replaced on each first-page load, reset to an empty list when a section is reopened, and
	 * appended to by later pages; its size is the offset of the next page.
	 */
	private List<OrderEntity> aliPayDatas;// 支付宝订单数据
	private List<OrderEntity> wxPayDatas;// 微信订单数据
	private RelativeLayout btnAlipayBill;
	private RelativeLayout btnWxchatBill;
	/**
	 * The tag of each cursor holds TAG_OPEN or TAG_CLOSE and is the only record of whether the
	 * section is expanded; a null tag counts as closed.
	 */
	private ImageView ivAlipayCursor;// 支付宝领取方式右侧图标
	private ImageView ivWxchatCursor;// 微信领取方式右侧图标
	private TextView tvDate;
	/**
	 * Derived from the shown date by DateUtil.getDayForStart and getDayForEnd, so both list and
	 * total requests cover that single day.
	 */
	private String starttime,endtime;//查询流水开始时间和结束时间
	private TextView tvMoney;//总金额
	
	private TextView tvAliPaySum,tvWxPaySum;//支付宝支付总额和微信支付总额
	/**
	 * Kept as the server's strings, with a missing or "null" value turned into "0.00" before
	 * display and summing.
	 */
	private String alipayMoney,wxpayMoney;//支付宝流水金额和微信流水金额
	private PullToRefreshListView pullAlipayListView,pullWxpayListView;
	/**
	 * Stays null until a first-page load returns orders; loadFirst uses that null to tell whether
	 * a section has ever loaded.
	 */
	private OrderListlAdapter aliAdapter = null;
	private OrderListlAdapter wxAdapter = null;
	public static final String TAG_OPEN = "open";
	public static final String TAG_CLOSE = "close";
	/**
	 * -1 means no row is open; otherwise it is the data index of the last tapped row, which
	 * onResume refreshes.
	 */
	public int currentClickAlipayIndex = -1;
	public int currentClickWxpayIndex = -1;
	private Intent intent;
	
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;
	/**
	 * Sent as limit on every list request, so each page is at most 10 orders.
	 */
	private static final int PAGE_SHOW_COUNT = 10;
	
	/**
	 * Used when the framework recreates the fragment; context is then filled in by onAttach.
	 */
	public BillFragment(){
	}

	/**
	 * Keeps the given BaseActivity for its sputil, http, netUtil and URL lookups, until onAttach
	 * replaces it with the activity the fragment is attached to.
	 */
	public BillFragment(BaseActivity baseActivity){
		context = baseActivity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host activity is not a BaseActivity.
		this.context = (BaseActivity) context;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bill, container, false);
		initViews(view);
		initPullToRefresh(view);
		return view;
	}
	
	/**
	 * Description :初始化view
	 * @param view
	 */
	public void initViews(View view){
		btnAlipayBill = (RelativeLayout) view.findViewById(R.id.rl_show_alipay_bill);
		btnWxchatBill = (RelativeLayout) view.findViewById(R.id.rl_show_wxchat_bill);
		ivWxchatCursor = (ImageView) view.findViewById(R.id.iv_wxchat_cursor);
		ivAlipayCursor = (ImageView) view.findViewById(R.id.iv_alipay_cursor);
		tvDate = (TextView) view.findViewById(R.id.tv_date);
		tvMoney = (TextView) view.findViewById(R.id.tv_money);
		tvAliPaySum = (TextView) view.findViewById(R.id.tv_alipay_sum_money);
		tvWxPaySum = (TextView) view.findViewById(R.id.tv_wxpay_sum_money);
		btnAlipayBill.setOnClickListener(this);
		btnWxchatBill.setOnClickListener(this);
		tvDate.setOnClickListener(this);
		
		// tvDate's text is parsed again by chooseDate through DateUtil.stringToDate, so it must
		// stay in a form that method reads.
		tvDate.setText(DateUtil.currentDate());
		starttime = DateUtil.getDayForStart(DateUtil.currentDate());
		endtime = DateUtil.getDayForEnd(DateUtil.currentDate());
	}
	
	/**
	 * Description :初始化刷新控件
	 * @param view
	 */
	private void initPullToRefresh(View view){
		pullAlipayListView = (PullToRefreshListView) view.findViewById(R.id.lv_alipay_bill);
		pullWxpayListView = (PullToRefreshListView) view.findViewById(R.id.lv_wxchat_bill);
		// Both lists stay hidden until their section is opened. Mode.BOTH allows pull down, which
		// reloads from offset 0, and pull up, which loads the next page.
		pullAlipayListView.setVisibility(View.GONE);
		pullWxpayListView.setVisibility(View.GONE);
		pullAlipayListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullWxpayListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		// Each list gets its own listener, and the fixed payWay string chooses which data list and
		// adapter it works on.
		pullAlipayListView.setOnRefreshListener(new BillOnRefreshListener("ALI_PAY"));
		pullWxpayListView.setOnRefreshListener(new BillOnRefreshListener("WX_PAY"));
	}
	
	@Override
	public void onResume() {
		// With no stored APP_KEY no request is made at all, but super.onResume still runs.
		if(!TextUtils.isEmpty(context.sputil.getString("APP_KEY", ""))){
			//先请求订单总金额
			RequestParams getMoneyParams = new RequestParams("UTF-8");
			getMoneyParams.addBodyParameter("key", context.sputil.getString("APP_KEY", ""));
			getMoneyParams.addBodyParameter("starttime", starttime);
			getMoneyParams.addBodyParameter("endtime", endtime);
			// Sent through context.http rather than netUtil, so no loading message appears and a
			// failure leaves the totals unchanged without notice.
			context.http.send(HttpRequest.HttpMethod.POST, context.getURLById(R.string.getOrderMoneyForDate), getMoneyParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					try {
						JSONObject jsonObject = new JSONObject(info.result);
						// Only a status that is the string "1" matches, because equals compares a
						// String with whatever get returns.
						if("1".equals(jsonObject.get("status"))){
							alipayMoney = jsonObject.getJSONObject("data").getString("alipay_sum");
							wxpayMoney = jsonObject.getJSONObject("data").getString("wxpay_sum");
							if(alipayMoney == null || "null".equals(alipayMoney)){
								alipayMoney = "0.00";
							}
							
							if(wxpayMoney == null || "null".equals(wxpayMoney)){
								wxpayMoney = "0.00";
							}
							
							tvAliPaySum.setText("总额：￥" + alipayMoney);
							tvWxPaySum.setText("总额：￥" + wxpayMoney);
							
							// "#.##" drops trailing zeros: "12.50" plus "3.00" shows "￥15.5", and
							// "10.00" plus "0.00" shows "￥10". A non-numeric sum throws and is
							// caught below, leaving tvMoney as it was.
							DecimalFormat decimalFormat=new DecimalFormat("#.##");
							tvMoney.setText("￥" + decimalFormat.format(Double.parseDouble(alipayMoney) + Double.parseDouble(wxpayMoney)));
						}else{
							PromptUtil.toast(getActivity(), "获取流水金额失败,请重试！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// 刷新已经点开的item
			if(aliAdapter != null && currentClickAlipayIndex != -1){
				refreshClickItem(aliAdapter.getOrderStatusUIMap().get(currentClickAlipayIndex), context.getURLById(R.string.getOrderDetails));
			}
			if(wxAdapter != null && currentClickWxpayIndex != -1){
				refreshClickItem(wxAdapter.getOrderStatusUIMap().get(currentClickWxpayIndex), context.getURLById(R.string.getOrderDetails));
			}
			
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// The tag is read before changeRightCursor flips it, so setAlipayBillAdapter and
		// setWxPayBillAdapter act on the state before the click. TAG_OPEN closes the section; null
		// or TAG_CLOSE opens it.
		String cursorTag = null;
		switch (v.getId()) {
		case R.id.btn_topbar_search:
			intent = new Intent(getActivity(), OrderSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_show_alipay_bill:
			cursorTag = (String) ivAlipayCursor.getTag();
			changeRightCursor(ivAlipayCursor);
			setAlipayBillAdapter(cursorTag);
			break;
		case R.id.rl_show_wxchat_bill:
			cursorTag = (String) ivWxchatCursor.getTag();
			changeRightCursor(ivWxchatCursor);
			setWxPayBillAdapter(cursorTag);
			break;
		case R.id.tv_date:
			chooseDate();
			break;
		default:
			break;
		}
	}
	
	private void chooseDate(){
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear counts from 0, hence the +1, and no zero padding is added: year Y,
				// month index 2 and day 5 give "Y-3-5".
				String date = "" + year +"-" + String.valueOf(monthOfYear + 1) + "-"+ dayOfMonth;
				tvDate.setText(date);
				starttime = DateUtil.getDayForStart(date);
				endtime = DateUtil.getDayForEnd(date);
				// After a date change the totals are refetched and both sections are collapsed, so
				// lists for the previous range are not left showing; reopening a section clears
				// and reloads it.
				getOrderMoneyByDate();
				ivAlipayCursor.setTag(TAG_CLOSE);
				pullAlipayListView.setVisibility(View.GONE);
				ivAlipayCursor.setImageResource(R.drawable.icon_order_right);
				ivWxchatCursor.setTag(TAG_CLOSE);
				pullWxpayListView.setVisibility(View.GONE);
				ivWxchatCursor.setImageResource(R.drawable.icon_order_right);
			}
		};

		// 将当前选择的日期显示在DatePickerDialog控件上
		Calendar c = Calendar.getInstance();
		// Starts the picker on the date currently shown, parsed back from tvDate's text.
		c.setTime(DateUtil.stringToDate(tvDate.getText().toString()));

	    // 设置DatePickerDialog的属性，分别对应年、月、日
		MyDatePickerDialog dialog = new MyDatePickerDialog(getActivity(), dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle("请选择查询日期");
		dialog.show();
	}
	
	/**
	 * Description :根据支付方式请求列表，并创建listadapter
	 * @param payWay 支付方式
	 */
	private void getOrderList(final String payWay){
		String orderLisURL = null;
		// Both branches resolve the same endpoint; the payment type reaches the server only
		// through m_paytype below.
		if("ALI_PAY".equals(payWay)){
			orderLisURL = context.getURLById(R.string.getPayOrderList);
		}else{
			orderLisURL = context.getURLById(R.string.getPayOrderList);
		}
		RequestParams apiParams = new RequestParams("UTF-8");
		apiParams.addBodyParameter("key", context.sputil.getString("APP_KEY",""));
		apiParams.addBodyParameter("starttime", starttime);
		apiParams.addBodyParameter("endtime", endtime);
		// Offset 0 and limit PAGE_SHOW_COUNT request the first page.
		apiParams.addBodyParameter("start", "0");
		apiParams.addBodyParameter("limit", "" + PAGE_SHOW_COUNT);
		apiParams.addBodyParameter("m_paytype", "ALI_PAY".equals(payWay) ? "alipay" : "wxpay");
		
		// The callback is registered on netUtil before doPost is issued, and it parses the reply
		// of this request.
		context.netUtil.setHttpCallBack(new HttpCallBack() {
			
			@Override
			public void httpCallBack(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if("1".equals(jsonObject.getString("status"))){
						JSONObject dataObject = jsonObject.getJSONObject("data");
						// The length of the string form of orders serves as the emptiness test: an
						// empty array "[]" has 2 characters, so any value of 5 characters or fewer
						// counts as no orders, and getJSONArray is only reached for longer values.
						if(dataObject.getString("orders").length() > 5){
							if("ALI_PAY".equals(payWay)){
								//由于有时ordres是空的  jsonarray
								JSONArray ordersArray = dataObject.getJSONArray("orders");
								aliPayDatas = new Gson().fromJson(ordersArray.toString(), new TypeToken<List<OrderEntity>>(){}.getType());
								// A section loaded before reuses its adapter by swapping in the
								// new list. On the first load the adapter, tap handler and context
								// menu are set up once and attached to the inner ListView.
								if(aliAdapter != null){
									aliAdapter.setDatas(aliPayDatas);
									aliAdapter.notifyDataSetChanged();
								}else{
									aliAdapter = new OrderListlAdapter(BillFragment.this, pullAlipayListView, aliPayDatas);
									pullAlipayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											// The code subtracts one from the position the list
											// reports, so a tap reported at position 3 reads data
											// index 2. The index is kept for the refresh in
											// onResume.
											currentClickAlipayIndex = position - 1;
											String orderId = aliPayDatas.get(currentClickAlipayIndex).getOrderid();
											Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
											intent.putExtra("orderId", orderId);
											intent.putExtra("payWay", "ALI_PAY");
											startActivity(intent);
										}
									});
									
									ListView actualListView = (ListView) pullAlipayListView.getRefreshableView();
									registerForContextMenu(actualListView);
									actualListView.setAdapter(aliAdapter);
								}
							}else {
								JSONArray ordersArray = dataObject.getJSONArray("orders");
								wxPayDatas = new Gson().fromJson(ordersArray.toString(), new TypeToken<List<OrderEntity>>(){}.getType());
								if(wxAdapter != null){
									wxAdapter.setDatas(wxPayDatas);
									wxAdapter.notifyDataSetChanged();
								}else{
									wxAdapter = new OrderListlAdapter(BillFragment.this, pullWxpayListView, wxPayDatas);
									pullWxpayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											currentClickWxpayIndex = position - 1;
											String orderId = wxPayDatas.get(currentClickWxpayIndex).getOrderid();
											Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
											intent.putExtra("orderId", orderId);
											intent.putExtra("payWay", "WX_PAY");
											startActivity(intent);
										}
									});
									
									ListView actualListView = (ListView) pullWxpayListView.getRefreshableView();
									registerForContextMenu(actualListView);
									actualListView.setAdapter(wxAdapter);
								}
							}
						}else{
							// With no orders, any running pull indicator is stopped. On a first
							// load the adapter stays null, so a later pull goes through loadFirst
							// and retries the first page.
							if("ALI_PAY".equals(payWay)){
								pullAlipayListView.onRefreshComplete();
							}else{
								pullWxpayListView.onRefreshComplete();
							}
							PromptUtil.toast(getActivity(), "暂无订单数据！！");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				
			}
		});
		// The loading message is set before doPost, which shows it while this request runs.
		context.netUtil.setLoadingMsg("加载中");
		context.netUtil.doPost(orderLisURL, apiParams);
	}

	/**
	 * Description :根据支付方式和偏移量请求列表，并追加到已有列表
	 * @param payWay 支付方式
	 * @param position 偏移量
	 */
	private void getOrderListByPosition(final String payWay, int position){
		String orderLisURL = null;
		if("ALI_PAY".equals(payWay)){
			orderLisURL = context.getURLById(R.string.getPayOrderList);
		}else{
			orderLisURL = context.getURLById(R.string.getPayOrderList);
		}
		
		RequestParams apiParams = new RequestParams("UTF-8");
		apiParams.addBodyParameter("key", context.sputil.getString("APP_KEY",""));
		apiParams.addBodyParameter("starttime", starttime);
		apiParams.addBodyParameter("endtime", endtime);
		// Pull down passes 0 here; pull up passes the current row count, so 20 loaded rows give
		// start 20 with limit 10.
		apiParams.addBodyParameter("start", "" + position);
		apiParams.addBodyParameter("limit", "" + PAGE_SHOW_COUNT);
		apiParams.addBodyParameter("m_paytype", "ALI_PAY".equals(payWay) ? "alipay" : "wxpay");
		context.http.send(HttpRequest.HttpMethod.POST, orderLisURL, apiParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
				("ALI_PAY".equals(payWay) ? pullAlipayListView : pullWxpayListView).onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject jsonObject = new JSONObject(info.result);
					if("1".equals(jsonObject.getString("status"))){
						JSONObject dataObject = jsonObject.getJSONObject("data");
						if(dataObject.getString("orders").length() > 5){
							if("ALI_PAY".equals(payWay)){
								JSONArray ordersArray = dataObject.getJSONArray("orders");
								List<OrderEntity> addOrderList = new Gson().fromJson(ordersArray.toString(), new TypeToken<List<OrderEntity>>(){}.getType());
								// Appends to the existing list; a pull down has cleared it first,
								// so page 0 then replaces the old rows. aliAdapter is non-null
								// here because loadFirst returns early when it is null.
								aliPayDatas.addAll(addOrderList);
								aliAdapter.setDatas(aliPayDatas);
								aliAdapter.notifyDataSetChanged();
								pullAlipayListView.onRefreshComplete();
							}else {
								JSONArray ordersArray = dataObject.getJSONArray("orders");
								List<OrderEntity> addOrderList = new Gson().fromJson(ordersArray.toString(), new TypeToken<List<OrderEntity>>(){}.getType());
								wxPayDatas.addAll(addOrderList);
								wxAdapter.setDatas(wxPayDatas);
								wxAdapter.notifyDataSetChanged();
								pullWxpayListView.onRefreshComplete();
							}
						}else{
							if("ALI_PAY".equals(payWay)){
								PromptUtil.toast(getActivity(), "没有更多的订单数据！！");
								pullAlipayListView.onRefreshComplete();
							}else{
								PromptUtil.toast(getActivity(), "没有更多的订单数据！！");
								pullWxpayListView.onRefreshComplete();
							}
						}
					}else{
						if("ALI_PAY".equals(payWay)){
							PromptUtil.toast(getActivity(), "没有更多的订单数据！！");
							pullAlipayListView.onRefreshComplete();
						}else{
							PromptUtil.toast(getActivity(), "没有更多的订单数据！！");
							pullWxpayListView.onRefreshComplete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//修改右侧的图标
	private void changeRightCursor(ImageView imageView){
		// Any tag other than TAG_OPEN, including null, counts as closed, so the first click opens
		// the section.
		if(TAG_OPEN.equals(imageView.getTag())){
			imageView.setImageResource(R.drawable.icon_order_right);
			imageView.setTag(TAG_CLOSE);
		}else{
			imageView.setImageResource(R.drawable.icon_order_down);
			imageView.setTag(TAG_OPEN);
		}
	}
	
	public void setAlipayBillAdapter(String cursorTag){
		// Cleared on both opening and closing, so onResume never refreshes a row of a list that
		// has since been reset.
		currentClickAlipayIndex = -1;
		if(TAG_OPEN.equals(cursorTag)){
			// 关闭
			pullAlipayListView.setVisibility(View.GONE);
			ivAlipayCursor.setTag(TAG_CLOSE);
			ivAlipayCursor.setImageResource(R.drawable.icon_order_right);
		}else{
			// 打开
			pullAlipayListView.setVisibility(View.VISIBLE);
			
			// An empty list replaces the old rows before the fetch, so results from a previous
			// date are gone while the new page loads.
			if(aliAdapter != null){
				aliPayDatas = new ArrayList<OrderEntity>();
				aliAdapter.setDatas(aliPayDatas);
				aliAdapter.notifyDataSetChanged();
			}
			getOrderList("ALI_PAY");
		}
	}
	
	public void setWxPayBillAdapter(String cursorTag){
		currentClickWxpayIndex = -1;
		if(TAG_OPEN.equals(cursorTag)){
			pullWxpayListView.setVisibility(View.GONE);
			ivWxchatCursor.setTag(TAG_CLOSE);
			ivWxchatCursor.setImageResource(R.drawable.icon_order_right);
		}else{
			pullWxpayListView.setVisibility(View.VISIBLE);
			
			if(wxAdapter != null){
				wxPayDatas = new ArrayList<OrderEntity>();
				wxAdapter.setDatas(wxPayDatas);
				wxAdapter.notifyDataSetChanged();
			}
			getOrderList("WX_PAY");
		}
	}
	
	/**
	 * One instance per list, with payWay fixed at construction; pull down restarts from offset 0
	 * and pull up continues from the current size.
	 */
	private class BillOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{
		private String payWay = null;
		
		public BillOnRefreshListener(String payWay) {
			super();
			this.payWay = payWay;
		}

		//下拉刷新
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			if(loadFirst(refreshView)){
				return;
			}
			if("ALI_PAY".equals(payWay)){
				// Clears the list and notifies the adapter before refetching, so the page 0 rows
				// appended by getOrderListByPosition are the only ones shown.
				aliPayDatas.clear();
				aliAdapter.notifyDataSetChanged();
				getOrderListByPosition(payWay, 0);
			}else{
				wxPayDatas.clear();
				wxAdapter.notifyDataSetChanged();
				getOrderListByPosition(payWay, 0);
			}
		}
	
		//上拉刷新
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if(loadFirst(refreshView)){
				return;
			}
			if("ALI_PAY".equals(payWay)){
				// The next page starts at the number of orders already loaded.
				getOrderListByPosition(payWay, aliPayDatas.size());
			}else{
				getOrderListByPosition(payWay, wxPayDatas.size());
			}
		}

		/**
		 * A section whose first load found no orders has no list nor adapter yet: a pull loads it
		 * as opening the section does.
		 */
		private boolean loadFirst(PullToRefreshBase<ListView> refreshView){
			// Ends the pull indicator before loading because getOrderList never calls
			// onRefreshComplete when it returns orders.
			if(("ALI_PAY".equals(payWay) ? aliAdapter : wxAdapter) != null){
				return false;
			}
			refreshView.onRefreshComplete();
			getOrderList(payWay);
			return true;
		}
	}
	
	/**
	 * Fetches the day's totals as onResume does, but through netUtil with a loading message; it is
	 * called after a new date is picked.
	 */
	private void getOrderMoneyByDate(){
		//请求订单总金额
		RequestParams apiParams = new RequestParams("UTF-8");
		apiParams.addBodyParameter("key", context.sputil.getString("APP_KEY", ""));
		apiParams.addBodyParameter("starttime", starttime);
		apiParams.addBodyParameter("endtime", endtime);
		
		context.netUtil.setHttpCallBack(new HttpCallBack() {
			
			@Override
			public void httpCallBack(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if("1".equals(jsonObject.get("status"))){
						alipayMoney = jsonObject.getJSONObject("data").getString("alipay_sum");
						wxpayMoney = jsonObject.getJSONObject("data").getString("wxpay_sum");
						if(alipayMoney == null || "null".equals(alipayMoney)){
							alipayMoney = "0.00";
						}
						if(wxpayMoney == null || "null".equals(wxpayMoney)){
							wxpayMoney = "0.00";
						}
						tvAliPaySum.setText("总额：￥" + alipayMoney);
						tvWxPaySum.setText("总额：￥" + wxpayMoney);
						
						DecimalFormat decimalFormat=new DecimalFormat("#.##");
						tvMoney.setText("￥" + decimalFormat.format(Double.parseDouble(alipayMoney) + Double.parseDouble(wxpayMoney)));
					}else{
						PromptUtil.toast(getActivity(), "获取流水金额失败,请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		context.netUtil.setLoadingMsg("加载中");
		context.netUtil.doPost(context.getURLById(R.string.getOrderMoneyForDate), apiParams);
	}
	
	/**
	 * 刷新已经打开的列表
	 */
	private void refreshClickItem(final OrderBackRefreshEntity clickItem, String orderStatusUrl){
		// clickItem bundles the row's OrderEntity with its TextViews. The entity is updated in
		// place, so the adapter's data agrees with the labels set below.
		final OrderEntity oldOrder = clickItem.getOrder();
		final RequestParams apiParams = new RequestParams("UTF-8");
		apiParams.addBodyParameter("key", context.sputil.getString("APP_KEY", ""));
		apiParams.addBodyParameter("orderid", oldOrder.getOrderid());
		context.http.send(HttpRequest.HttpMethod.POST, orderStatusUrl, apiParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject jsonObject = new JSONObject(info.result);
					if("1".equals(jsonObject.getString("status"))){
						OrderDetailEntity orderDetailEntity =context.gson.fromJson(jsonObject.getString("data"),OrderDetailEntity.class);
						oldOrder.setPaystatus(orderDetailEntity.getPaystatus());
						oldOrder.setIs_refund(orderDetailEntity.getIs_refund());
						
						// paystatus "0" shows as pending, "1" as paid, and any other value as
						// failed.
						if("0".equals(orderDetailEntity.getPaystatus())){
							clickItem.getTvPayStatus().setText("待付款");
						}else if("1".equals(orderDetailEntity.getPaystatus())){
							clickItem.getTvPayStatus().setText("支付成功");
						}else{
							clickItem.getTvPayStatus().setText("支付失败");
						}
						
						// 只有 0 是正常 paytime都为后台传时间
						if("0".equals(orderDetailEntity.getIs_refund())){
							clickItem.getTvIsRefund().setText("正常");
							if("1".equals(orderDetailEntity.getPaystatus())){
								clickItem.getTvPayTime().setText(DateUtil.timestampToString(orderDetailEntity.getPaytime()));
							}else{
								clickItem.getTvPayTime().setText("");
							}
						}else if("1".equals(orderDetailEntity.getIs_refund())){
							clickItem.getTvIsRefund().setText("已撤销");
							clickItem.getTvPayTime().setText("");
						}else{
							clickItem.getTvIsRefund().setText("已退款");
							clickItem.getTvPayTime().setText(DateUtil.timestampToString(orderDetailEntity.getPaytime()));
						}
					}else{
						PromptUtil.toast(context, "刷新订单失败,请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}
}
