/*
 * Lets the user redeem a WeChat coupon by scanning or typing its code, and lists already-used
 * WeChat coupons in a paged pull-to-refresh list. The scan button starts CaptureActivity through
 * the host activity, so the scan result returns to the host rather than to this fragment. The OK
 * button sends the typed code to the verify endpoint. On success it prints the redemption through
 * BluetoothPrintUtil and reloads the list from the first page. List requests ask only for used
 * passes, ten per page. Both kinds of request use the host's member params and decrypt the reply
 * with the member DES key.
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
import com.zalvivel.lfys.adapter.WxPassGrantRecordListAdapter;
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

public class WechatUsedFragment extends Fragment implements View.OnClickListener {
	private Button btnWechatScan;
	private EditText editWechatCode;
	private Button btnWechatOk;
	private PullToRefreshListView lvWechatListView;

	private WxPassGrantRecordListAdapter adapter;

	/**
	 * This is taken from getActivity in onCreateView. Until then it is null, and
	 * setUserVisibleHint checks for that.
	 */
	public BaseActivity context;

	private List<AliPassLogEntity> datas = new ArrayList<AliPassLogEntity>();

	private int status = -1;

	/**
	 * Nothing in this class changes this value, so the first load and the reload after a
	 * redemption both request page 1.
	 */
	private int currentpage = 1;

	private int pagesize = 10;
	protected Dialog loadingDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.context = (BaseActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_wechat_used, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A visibility hint can arrive before onCreateView. The null check skips loading in that
		// case, because the views and context do not exist yet.
		if (isVisibleToUser && context != null) {
			// The list loads only while it is empty, so returning to the tab does not refetch. An
			// empty server result is fetched again on every return.
			if (datas.size() == 0) {
				getVerifyCodeList(currentpage);
			}

		}
	}

	private void initViews(View view) {
		btnWechatScan = (Button) view.findViewById(R.id.btn_wechat_scan);
		btnWechatScan.setOnClickListener(this);
		editWechatCode = (EditText) view.findViewById(R.id.edit_wechat_key);
		btnWechatOk = (Button) view.findViewById(R.id.btn_wechat_ok);
		btnWechatOk.setOnClickListener(this);

		lvWechatListView = (PullToRefreshListView) view.findViewById(R.id.lv_wechat_used);
		lvWechatListView.setOnRefreshListener(new WxOnRefreshListener());
		adapter = new WxPassGrantRecordListAdapter(this.context, datas);
		lvWechatListView.setAdapter(adapter);
		lvWechatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, CouponDetail.class);
				// The row position includes one header row ahead of the data, so position 1 maps
				// to datas index 0.
				intent.putExtra("entity", datas.get(position - 1));
				intent.putExtra("CouponType", EnumUtil.CouponType.WXPASS.getType());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wechat_scan:
			Intent intent = new Intent(this.context, CaptureActivity.class);
			// The activity is started through the host, so the host's onActivityResult receives
			// the scanned code under RESULT_FOR_WECHAT.
			this.context.startActivityForResult(intent, HomeActivity.RESULT_FOR_WECHAT);
			break;

		case R.id.btn_wechat_ok:
			// The input is trimmed first, so input made only of whitespace is rejected as empty.
			String code = editWechatCode.getText().toString().trim();
			if (code == null || code.equals("")) {
				PromptUtil.toast(context, "请输入微信卡券核销码");
			} else {
				verifyCoupon(code);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * vcode is final because the success callback copies it onto the print model.
	 */
	protected void verifyCoupon(final String vcode) {
		// For example, the code 123 gives "passtype=wxPass&vcode=123".
		String paramStr = "passtype=wxPass" + "&vcode=" + vcode;
		RequestParams params = this.context.getMemberParams(paramStr);
		this.context.http.send(HttpRequest.HttpMethod.POST, this.context.getApiURLById(R.string.verifyCode), params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();

						// Unlike the list load, a redemption shows the progress dialog on every
						// request.
						loadingDialog = PromptUtil.showProgressDialog(context, "正在核销...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							String strJson = DesUtil.decrypt(responseInfo.result, context.getMemberDesKey());
							Log.i("verifyResult:", strJson);
							JSONObject json = new JSONObject(strJson);
							if ("1".equals(json.getString("status"))) {
								PromptUtil.toast(context, "核销成功");

								// The reply's data object is mapped to a VerifyEntity. That entity
								// and the redeemed code together make up the printed record.
								VerifyEntity entity = new Gson().fromJson(json.getString("data"), VerifyEntity.class);

								CouponPrintModule model = new CouponPrintModule(context);

								model.verifyEntity = entity;
								model.code = vcode;

								BluetoothPrintUtil.print(model);

								// The list is cleared before the reload so it is rebuilt from page
								// 1. Because datas is now empty, the reload's onStart also shows
								// the loading dialog.
								datas.clear();
								getVerifyCodeList(currentpage);
							} else {
								// Any status other than "1" shows the server's info message, and
								// nothing is printed.
								PromptUtil.toast(context, json.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	protected void getVerifyCodeList(int page) {

		// For example, page 1 gives "pagesize=10&currentpage=1&status=" followed by the USED
		// status id and "&field=Usetime".
		String paramStr = "pagesize=" + pagesize + "&currentpage=" + page + "&status="
				+ EnumUtil.WxPassStatus.USED.getId() + "&field=Usetime";

		RequestParams params = this.context.getMemberParams(paramStr);
		this.context.http.send(HttpRequest.HttpMethod.POST, this.context.getApiURLById(R.string.wxPassLog),
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The blocking dialog appears only when nothing is listed yet, which
						// covers the first load and the reload after a redemption.
						if (datas.size() == 0) {
							loadingDialog = PromptUtil.showProgressDialog(context, "正在加载...");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

						lvWechatListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}

							// The pull indicator is stopped before decryption and parsing so it
							// ends even when parsing fails.
							lvWechatListView.onRefreshComplete();

							String strJson = DesUtil.decrypt(responseInfo.result, context.getMemberDesKey());
							JSONObject json = new JSONObject(strJson);
							if ("1".equals(json.getString("status"))) {
								// A count of 0 while rows are already shown means the request went
								// past the last page, and the list is left as it is.
								if (json.getJSONObject("data").getInt("count") == 0 && datas.size() > 0) {
									PromptUtil.toast(context, "没有更多的数据了");
									return;
								}
								JSONArray jsonArr = json.getJSONObject("data").getJSONArray("list");

								List<AliPassLogEntity> tempList = new Gson().fromJson(jsonArr.toString(),
										new TypeToken<List<AliPassLogEntity>>() {
										}.getType());
								// Page 1 clears the list first, so a pull-down replaces the rows
								// instead of duplicating them.
								if (page == 1) {
									datas.clear();
								}
								datas.addAll(tempList);
								adapter.setDatas(datas);
								adapter.notifyDataSetChanged();
							} else {
								// A failure status toasts only when rows are already shown, so an
								// empty first load stays silent.
								if (datas.size() > 0) PromptUtil.toast(context, "没有更多的数据了");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private class WxOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getVerifyCodeList(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Next page number derived from the number of items already loaded
			int page = (int) Math.ceil(datas.size() / (double) pagesize) + 1;
			// For example, 10 loaded rows gives ceil(1.0)+1 = 2, and 25 rows gives ceil(2.5)+1 =
			// 4.
			getVerifyCodeList(page);
		}
	}
}
