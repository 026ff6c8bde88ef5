/*
 * A fragment that lists platform-pass coupons already redeemed and lets the user redeem a new one,
 * either by typing its code or by scanning a QR code. getVerifyCodeList posts a paged query,
 * decrypts the reply with the member DES key and fills the shared datas list that the adapter
 * shows. The pull-to-refresh listener asks for page 1 on pull-down or for the next page on
 * pull-up. verifyCoupon posts the typed code, sends a receipt to the Bluetooth printer on success,
 * then clears and reloads the list. The loaded flag stops the list loading again each time the
 * fragment becomes visible.
 */
package com.zalvivel.lfys.activity;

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
import com.zalvivel.lfys.adapter.CouponUsedListAdapter;
import com.zalvivel.lfys.entity.resp.PlatPassLogEntity;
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

public class PlatformUsedFragment extends Fragment implements View.OnClickListener {
	public BaseActivity context;
	private EditText editPlatformCode;
	private Button btnPlatformScan, btnPlatformOk;
	private PullToRefreshListView lvPlatformListView;
	private CouponUsedListAdapter adapter;
	/**
	 * Rows from every loaded page, in the order they were fetched; the adapter is built on this
	 * same list.
	 */
	private List<PlatPassLogEntity> datas = new ArrayList<PlatPassLogEntity>();
	public boolean loaded;
	private int currentpage = 1;
	private int pagesize = 10;
	/**
	 * Sent as the status filter of the list query; no shown code changes it from -1.
	 */
	private int status = -1;
	private String verifyCode = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = (BaseActivity) getActivity();
		loaded = false; // a new view loads the list again when it is shown
		View view = inflater.inflate(R.layout.fragment_platform_used, container,
				false);
		initViews(view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// In a pager this hint can arrive before onCreateView, when context is still null, so the
		// load waits until the fragment has both a view and visibility; loaded keeps it from
		// loading again on each later show.
		if (isVisibleToUser && !loaded && context != null) {
			getVerifyCodeList(currentpage);
		}
	}

	private void initViews(View view) {
		editPlatformCode = (EditText) view.findViewById(R.id.edit_platform_code);
		btnPlatformScan = (Button) view.findViewById(R.id.btn_platform_scan);
		btnPlatformOk = (Button) view.findViewById(R.id.btn_platform_ok);
		btnPlatformScan.setOnClickListener(this);
		btnPlatformOk.setOnClickListener(this);

		lvPlatformListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_platform_used);
		lvPlatformListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new CouponUsedListAdapter(context, datas);
		lvPlatformListView.setAdapter(adapter);
		lvPlatformListView.setOnRefreshListener(new PlatOnRefreshListener());

		lvPlatformListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, CouponDetail.class);
				// The list's positions run one row ahead of datas, so the entry is read at
				// position - 1.
				intent.putExtra("entity", datas.get(position - 1));
				intent.putExtra("CouponType", EnumUtil.CouponType.PLATPASS.getType());
				PlatformUsedFragment.this.startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_platform_ok:
			String code = editPlatformCode.getText().toString().trim();
			if (code == null || code.equals("")) {
				PromptUtil.toast(context, "请输入平台券核销码");
				return;
			}
			verifyCoupon(code);
			break;
		case R.id.btn_platform_scan:
			Intent intent = new Intent(context, CaptureActivity.class);
			// Started from the hosting activity, so the scan result goes to that activity's
			// onActivityResult under RESULT_FOR_PLATFORM, not to this fragment.
			context.startActivityForResult(intent, HomeActivity.RESULT_FOR_PLATFORM);
			break;
		default:
			break;
		}
	}

	protected void getVerifyCodeList(int page) {
		String content = "pagesize=" + pagesize + "&currentpage="
				+ page + "&status=" + status
				+ "&passtype=platPass&field=Usetime";
		// getMemberParams wraps the query string as the request parameters.
		RequestParams params = context.getMemberParams(content);
		context.http.send(HttpRequest.HttpMethod.POST, context.getApiURLById(R.string.getCouponSendLog),
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog appears only while nothing has been loaded yet;
						// later pull refreshes show only the list's own indicator.
						if (!loaded)
							context.loadingDialog = PromptUtil
								.showProgressDialog(context, "正在加载...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(context,
								"网络连接失败,请检查您的网络设置！");
						lvPlatformListView.onRefreshComplete();
						if (context.loadingDialog != null
								&& context.loadingDialog
										.isShowing()) {
							context.loadingDialog.dismiss();
						}
						lvPlatformListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							if (context.loadingDialog != null
									&& context.loadingDialog
											.isShowing()) {
								context.loadingDialog.dismiss();
							}
							lvPlatformListView.onRefreshComplete();
							// The reply body is DES-encrypted with the member key and must be
							// decrypted before it can be parsed as JSON.
							String postResult = DesUtil.decrypt(response.result, context.getMemberDesKey());
							JSONObject result = new JSONObject(postResult);
							if ("1".equals(result.getString("status"))) {
								int count = result.getJSONObject("data").getInt("count");
								// With zero results and rows already shown, the method returns
								// here and keeps the current rows. With an empty list it goes on,
								// adds nothing and still marks the list loaded.
								if (count == 0 && datas.size() > 0) {
									PromptUtil.toast(context, "没有更多的数据了");
									return;
								}
								JSONArray array = result.getJSONObject("data").getJSONArray("list");
								Gson gson = new Gson();
								List<PlatPassLogEntity> entitys = gson.fromJson(
										array.toString(), new TypeToken<List<PlatPassLogEntity>>() {
										}.getType());
								// Page 1 replaces the rows, as on pull-down or first load; any
								// other page is added to the end.
								if (page == 1) {
									datas.clear();
								}
								datas.addAll(entitys);
								adapter.setDatas(datas);
								adapter.notifyDataSetChanged();
								loaded = true;
							} else {
								if (datas.size()>0)
									PromptUtil.toast(context, "没有更多的数据了");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							lvPlatformListView.onRefreshComplete();
						}
					}
				});
	}

	private class PlatOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getVerifyCodeList(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The next page is worked out from how many rows are held, e.g. 20 rows with pagesize
			// 10 gives ceil(2.0) + 1 = 3.
			int page = (int) Math.ceil(((double) datas.size()) / pagesize) + 1;
			getVerifyCodeList(page);
		}
	}

	/**
	 * Redeems the code with the server. On success it prints a receipt and refreshes the list;
	 * otherwise it shows the server's info message.
	 */
	protected void verifyCoupon(final String code) {
		String content = "passtype=platPass&vcode=" + code;
		RequestParams params = context.getMemberParams(content);
		context.http.send(HttpRequest.HttpMethod.POST, context.getApiURLById(R.string.verifyCode), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// Unlike the list query, this always shows a progress dialog, because
						// redeeming is always a user action.
						context.loadingDialog = PromptUtil
								.showProgressDialog(context, "正在核销...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(context,
								"网络连接失败,请检查您的网络设置！");
						if (context.loadingDialog != null
								&& context.loadingDialog
										.isShowing()) {
							context.loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (context.loadingDialog != null
								&& context.loadingDialog
										.isShowing()) {
							context.loadingDialog.dismiss();
						}
						try {
							String postResult = DesUtil.decrypt(response.result, context.getMemberDesKey());
							Log.i("verifyResult:", postResult);
							JSONObject result = new JSONObject(postResult);
							if ("1".equals(result.getString("status"))) {
								PromptUtil.toast(context, "核销成功");
								Gson gson = new Gson();
								VerifyEntity verifyEntity = gson.fromJson(
										result.getString("data"), VerifyEntity.class);
								// The print module carries both the server's verify data and the
								// code the user entered, and BluetoothPrintUtil prints from it.
								CouponPrintModule printModule=new CouponPrintModule(context);
								printModule.verifyEntity = verifyEntity;
								printModule.code = code;
								BluetoothPrintUtil.print(printModule);
								// Resetting loaded makes the reload below show its progress dialog
								// again. currentpage is never reassigned in this class, so the
								// reload fetches page 1 and replaces the cleared rows.
								loaded = false;
								datas.clear();
								getVerifyCodeList(currentpage);
							} else {
								PromptUtil.toast(context, result
										.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
}
