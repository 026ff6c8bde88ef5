/*
 * Searches member consumption, recharge or score records by a typed or scanned keyword and lists
 * them with pull-to-refresh paging. The intent's tabId picks the record kind twice: once in
 * initViews for the adapter, and again in getList for the URL and Gson type. A search, a scan
 * result or a pull-down clears datas and requests page 1; a pull-up appends the next page. getList
 * posts the page, size and keyword, decrypts the reply, appends the parsed records to datas and
 * passes the list to the adapter. It shows the empty-result tip when nothing is held.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.ConsumeRecordAdapter;
import com.zalvivel.lfys.adapter.RechargeRecordAdapter;
import com.zalvivel.lfys.adapter.ScoreRecordAdapter;
import com.zalvivel.lfys.entity.resp.ConsumeRecordEntity;
import com.zalvivel.lfys.entity.resp.RechareRecordEntity;
import com.zalvivel.lfys.entity.resp.ScoreRecordEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.LineEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRecordSearchActivity extends NavigationActivity {

	@ViewInject(R.id.edit_search_key)
	private LineEditText editSearchKey;

	@ViewInject(R.id.btn_search)
	private Button btnSearch;

	@ViewInject(R.id.lv_member)
	private PullToRefreshListView listView;

	@ViewInject(R.id.tv_search_tip)
	private TextView tvSearchTip;

	private BaseAdapter adapter;

	/**
	 * Accumulates records across pages and is the list handed to the adapter; callers clear it
	 * before any request that should replace results.
	 */
	private List datas = new ArrayList();
	/**
	 * Last search term, reused by paging and pull-down until a new search or scan replaces it.
	 */
	private String searchKey = "";

	private int pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_search);
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		btnTopbarSearch.setVisibility(View.GONE);
		btnTopbarBill.setVisibility(View.GONE);
		btnTopbarScan.setVisibility(View.VISIBLE);
		btnTopbarScan.setOnClickListener(this);

		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText(getIntent().getStringExtra("tabName") + "查询");

		int tabId = getIntent().getIntExtra("tabId", 0);
		switch (tabId) {
		case 0:
			adapter = new ConsumeRecordAdapter(context);
			break;
		case 1:
			adapter = new RechargeRecordAdapter(context);
			break;
		case 2:
			adapter = new ScoreRecordAdapter(context);
			break;
		// Unknown tabIds fall back to consumption records.
		default:
			adapter = new ConsumeRecordAdapter(context);
			break;
		}
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new SearchOnRefreshListener());
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input only prompts; a real term is trimmed, stored and searched
				// from page 1.
				if (editSearchKey.getText().toString().trim().equals("")) {
					PromptUtil.toast(MemberRecordSearchActivity.this,
							"请输入会员卡号/姓名/手机号");
				} else {
					searchKey = editSearchKey.getText().toString().trim();
					datas.clear();
					// The dialog is opened here rather than in getList, so pull refreshes run
					// without one.
					loadingDialog = PromptUtil.showProgressDialog(
							MemberRecordSearchActivity.this, "正在加载...");
					getList(1);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_topbar_scan) {
			intent = new Intent(MemberRecordSearchActivity.this,
					CaptureActivity.class);
			// Request code 0; onActivityResult ignores it and acts on the result code alone.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 with a non-empty "code" extra becomes the search key; 102 shows nothing;
		// any other code, or 100 without a code, shows a scan-failure toast.
		if (resultCode == 100 && data != null
				&& !TextUtils.isEmpty(data.getStringExtra("code"))) {
			searchKey = data.getStringExtra("code");
			loadingDialog = PromptUtil.showProgressDialog(
					MemberRecordSearchActivity.this, "正在加载...");
			datas.clear();
			getList(1);
		} else if (resultCode != 102) {
			PromptUtil.toast(MemberRecordSearchActivity.this, "扫描失败,请重试！！");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class SearchOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Clearing before the request empties the list while the reload is in flight.
			datas.clear();
			getList(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Next page is one past the pages already held, rounding up: 15 records give ceil(1.5)
			// + 1 = 3, 20 give 3.
			int currentpage = (int) Math.ceil((double) datas.size() / pagesize) + 1;
			getList(currentpage);
		}

	}

	protected void getList(int currentpage) {
		// The keyword is always sent, even before any search has set it.
		String params = "currentpage=" + currentpage + "&pagesize=" + pagesize
				+ "&keyword=" + searchKey;
		RequestParams requestParams = getMemberParams(params);
		String url;
		int tabId = getIntent().getIntExtra("tabId", 0);
		switch (tabId) {
		case 0:
			url = getApiURLById(R.string.memberExpenseLog);
			break;
		case 1:
			url = getApiURLById(R.string.memberRechargeLog);
			break;
		case 2:
			url = getApiURLById(R.string.memberScoreLog);
			break;
		default:
			url = getApiURLById(R.string.memberExpenseLog);
			break;
		}
		http.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
						// Dismissed only when set and showing, since pull refreshes open no dialog
						// here.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						listView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						listView.onRefreshComplete();

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							// Decryption sits inside the try; a reply that is not valid JSON only
							// logs the exception.
							String info = DesUtil.decrypt(
									responseInfo.result, getMemberDesKey());
							JSONObject object = new JSONObject(info);
							if ("1".equals(object.getString("status"))) {
								JSONObject result = object
										.getJSONObject("data");
								// An empty page while records are already listed returns early,
								// skipping the tip update below.
								if (result.getInt("count") == 0
										&& datas.size() > 0) {
									PromptUtil.toast(context, "没有更多的数据了");
									return;
								}
								JSONArray array = object
										.getJSONObject("data").getJSONArray(
												"list");

								List list = new ArrayList();
								Gson gson = new Gson();
								// Reread from the intent so the cast below matches the adapter
								// built in initViews; for a tabId outside 0 to 2 no case runs and
								// nothing is appended.
								int tabId = getIntent().getIntExtra("tabId", 0);
								switch (tabId) {
								case 0:
									list = gson.fromJson(array.toString(),
											new TypeToken<List<ConsumeRecordEntity>>() {
											}.getType());
									datas.addAll(list);
									((ConsumeRecordAdapter) adapter)
											.setDatas(datas);
									break;
								case 1:
									list = gson.fromJson(array.toString(),
											new TypeToken<List<RechareRecordEntity>>() {
											}.getType());
									datas.addAll(list);
									((RechargeRecordAdapter) adapter)
											.setDatas(datas);
									break;
								case 2:
									list = gson.fromJson(array.toString(),
											new TypeToken<List<ScoreRecordEntity>>() {
											}.getType());
									datas.addAll(list);
									((ScoreRecordAdapter) adapter)
											.setDatas(datas);
									break;
								}

							} else if (datas.size() > 0) {
								PromptUtil.toast(
										MemberRecordSearchActivity.this,
										"没有更多的数据了");
							}
							// The tip reflects the total held after the reply, not just this page,
							// so it shows only when the search has found nothing at all.
							if (datas.size() == 0) {
								tvSearchTip.setVisibility(View.VISIBLE);
							} else {
								tvSearchTip.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
