/*
 * Shows the Alipay passes that are already used and lets the user redeem a code, either typed in
 * or started from a scan. List pages come from the aliPassLog endpoint through the hosting
 * BaseActivity's http client. Each reply is passed through DesUtil.decrypt with the member key,
 * parsed with Gson and appended to datas, which the adapter shares. A successful redemption prints
 * through BluetoothPrintUtil, clears datas and reloads the list. The loaded flag ties together
 * visibility, the first load and when a loading dialog appears.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.AliPassGrantRecordListAdapter;
import com.zalvivel.lfys.entity.resp.AliPassLogEntity;
import com.zalvivel.lfys.entity.resp.VerifyEntity;
import com.zalvivel.lfys.module.CouponPrintModule;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a BaseActivity, since every request uses its http client, member params, API
 * URLs and member key.
 */
public class AlipayUsedFragment extends Fragment implements View.OnClickListener {

	/**
	 * Backing list shared with the adapter; list pages append to it, while page 1 and a successful
	 * redemption clear it first.
	 */
	private List<AliPassLogEntity> datas = new ArrayList<AliPassLogEntity>();

	private int currentpage = 1; // 当前页
	/**
	 * Rows per request; it is also the divisor used to work out the next page on pull-up.
	 */
	private int pagesize = 10;
	public BaseActivity context;

	private Button btnAlipayScan;
	private EditText editAlipayCode;
	private Button btnAlipayOk;
	private PullToRefreshListView lvAlipayListView;
	private AliPassGrantRecordListAdapter adapter;
	private int status = -1;
	/**
	 * False until a list reply succeeds. While it is false, becoming visible fetches the list and
	 * onStart shows a loading dialog; once it is true, pull refreshes run without a dialog.
	 */
	public boolean loaded = false;
	/**
	 * Holds the progress dialog shown last by either request; callbacks dismiss it only while it
	 * is still showing.
	 */
	protected Dialog loadingDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = (BaseActivity) getActivity();
		loaded = false; // a new view loads the list again when it is shown
		View view = inflater.inflate(R.layout.fragment_alipay_used, container,
				false);
		initViews(view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// context is null before onCreateView, so a hint that arrives earlier sends no request.
		if (isVisibleToUser && !loaded && context != null) {
			getVerifyCodeList(currentpage);
		}
	}

	private void initViews(View v) {
		btnAlipayScan = (Button) v.findViewById(R.id.btn_alipay_scan);
		btnAlipayScan.setOnClickListener(this);
		editAlipayCode = (EditText) v.findViewById(R.id.edit_alipay_key);
		btnAlipayOk = (Button) v.findViewById(R.id.btn_alipay_ok);
		btnAlipayOk.setOnClickListener(this);
		lvAlipayListView = (PullToRefreshListView) v
				.findViewById(R.id.lv_alipay_used);
		// OnRefreshListener2 gives separate callbacks for pulling down and pulling up, both
		// handled by AliOnRefreshListener below.
		lvAlipayListView.setOnRefreshListener(new AliOnRefreshListener());
		adapter = new AliPassGrantRecordListAdapter(context, datas);
		lvAlipayListView.setAdapter(adapter);
		adapter.setIsUsed(true);
		lvAlipayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, CouponDetail.class);
				// The position is reduced by one before indexing datas, so position 1 opens
				// datas[0].
				intent.putExtra("entity", datas.get(position - 1));
				intent.putExtra("CouponType",
						EnumUtil.CouponType.ALIPASS.getType());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alipay_scan:
			Intent intent = new Intent(context, CaptureActivity.class);
			// Started on the hosting activity, so the scan result goes to that activity's
			// onActivityResult, not to this fragment.
			context.startActivityForResult(intent, HomeActivity.RESULT_FOR_ALIPAY);
			break;
		case R.id.btn_alipay_ok:
			String vcode = editAlipayCode.getText().toString().trim();
			// trim has already stripped the spaces, so a blank entry shows the toast instead of
			// reaching the server.
			if (vcode != null && !vcode.equals("")) {
				verifyCoupon(vcode);
			} else {
				PromptUtil.toast(context, "请输入支付宝卡券核销码");
			}
			break;
		}
	}

	// 核销接口
	protected void verifyCoupon(final String vcode) {
		// 支付宝卡券核销码
		String data = "passtype=aliPass" + "&vcode=" + vcode;
		// The form string is handed to getMemberParams, which builds the request parameters sent
		// with the POST.
		RequestParams params = context.getMemberParams(data);
		context.http.send(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				context.getApiURLById(R.string.verifyCode), params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = PromptUtil.showProgressDialog(context,
								"正在核销...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is dismissed before parsing, so it still closes if the JSON
						// is malformed.
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						try {
							String resultJson = DesUtil.decrypt(responseInfo.result,
									context.getMemberDesKey());
							Log.i("verifyResult:", resultJson);
							JSONObject json = new JSONObject(resultJson);
							// Status "1" means the code was accepted; any other status shows the
							// server's info text.
							if ("1".equals(json.getString("status"))) {
								PromptUtil.toast(context, "核销成功");
								Gson gson = new Gson();
								VerifyEntity verifyEntity = gson.fromJson(json
										.getString("data"), VerifyEntity.class);// 解析json
								CouponPrintModule model = new CouponPrintModule(
										context);
								model.verifyEntity = verifyEntity;
								model.code = vcode;
								BluetoothPrintUtil.print(model);
								// 刷新列表数据
								loaded = false;
								// Together with loaded set to false, the reload shows a loading
								// dialog and refills from currentpage, which stays at 1 here.
								datas.clear();
								getVerifyCodeList(currentpage);

							} else {
								PromptUtil.toast(context,
										json.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 获取已使用卡券列表
	protected void getVerifyCodeList(final int page) {
		// The request is a form-encoded string joining page size, page, the USED status id and the
		// pass type with &.
		String data = "pagesize=" + pagesize + "&currentpage=" + page
				+ "&status=" + EnumUtil.AliPassStatus.USED.getId()
				+ "&passtype=aliPass" + "&field=Usetime";
		RequestParams params = context.getMemberParams(data);
		context.http.send(HttpRequest.HttpMethod.POST,
				context.getApiURLById(R.string.aliPassLog), params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Only the first load and reloads after a redemption show a dialog; pull
						// refreshes rely on the list's own indicator.
						if (!loaded)
							loadingDialog = PromptUtil.showProgressDialog(
									context, "正在加载...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						// The pull indicator is ended on failure too, or the list would stay in
						// its refreshing state.
						lvAlipayListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (loadingDialog != null
									&& loadingDialog.isShowing())
								loadingDialog.dismiss();
							lvAlipayListView.onRefreshComplete();
							String resultJson = DesUtil.decrypt(responseInfo.result,
									context.getMemberDesKey());
							JSONObject json = new JSONObject(resultJson);
							if ("1".equals(json.getString("status"))) {
								// A count of 0 with rows already listed means the pull went past
								// the last page, so the code toasts and leaves datas untouched.
								// With no rows yet, it falls through and parses the list.
								if (json.getJSONObject("data").getInt("count") == 0
										&& datas.size() > 0) {
									PromptUtil.toast(context, "没有更多的数据了");
									return;
								}
								JSONArray verifyCodeArray = json.getJSONObject(
										"data").getJSONArray("list");// 数据
								Gson gson = new Gson();
								List<AliPassLogEntity> list = gson
										.fromJson(
												verifyCodeArray.toString(),
												new TypeToken<List<AliPassLogEntity>>() {
												}.getType());// 解析json
								// Page 1 replaces the rows, so a pull-down refresh does not
								// duplicate them; later pages are appended.
								if (page == 1) {
									datas.clear();
								}
								datas.addAll(list);
								adapter.setDatas(datas);
								adapter.notifyDataSetChanged();
								loaded = true;
							} else {
								// A non-"1" status counts as the end of the data, and the toast
								// appears only when rows already exist.
								if (datas.size() > 0)
									PromptUtil.toast(context, "没有更多的数据了");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// The indicator is also ended when parsing throws, since the normal
							// path may not have reached it.
							lvAlipayListView.onRefreshComplete();
						}
					}
				});

	}

	// 上下拉刷新监听器
	private class AliOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新
			getVerifyCodeList(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上拉加载更多
			int page = (int) Math.ceil((double) datas.size() / pagesize) + 1;
			getVerifyCodeList(page);

		}
	}

}
