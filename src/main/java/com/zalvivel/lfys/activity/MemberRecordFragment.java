/*
 * Shows one kind of member record list, picked by parsing the fragment's tag as 0 (consumption), 1
 * (recharge) or 2 (score), in a pull-to-refresh list that pages through server results. init runs
 * once, on first inflation: it installs the adapter and click handler for that kind and requests
 * page 1. getList posts the page and keyword and shows a progress dialog held by the host
 * BaseActivity. It then decrypts the reply, parses its JSON list with Gson and appends the records
 * to datas, which goes whole to the adapter.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRecordFragment extends Fragment {
	@ViewInject(R.id.lv_record)
	private PullToRefreshListView listView;

	/**
	 * Host activity, cast in init; it supplies request params, URLs, the HTTP client, the decrypt
	 * key and the shared loadingDialog field.
	 */
	private BaseActivity context;
	private View rootView;
	/**
	 * Concrete type follows the tag, and getList casts it back to the matching adapter class, so
	 * the switches on the tag must stay in step.
	 */
	private BaseAdapter adapter;
	/**
	 * Raw list of this tab's entity type; it grows across pages, is passed whole to the adapter
	 * and is indexed by the click handlers.
	 */
	private List datas = new ArrayList();
	private int pagesize = 10;

	private String cardNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused on later calls but first detached from its old parent, since
		// a view with a parent cannot be attached again; init is not rerun, so listeners and data
		// survive.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_member_record,
					container, false);
			ViewUtils.inject(this, rootView);
			init();
		}
		return rootView;
	}

	private void init() {
		context = (BaseActivity) getActivity();
		AdapterView.OnItemClickListener onItemClickListener = null;
		// A tag other than 0, 1 or 2 leaves the adapter null and sets no click listener; a
		// non-numeric tag makes parseInt throw.
		switch (Integer.parseInt(getTag())) {
		case 0:
			adapter = new ConsumeRecordAdapter(context);
			onItemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context,
							ConsumeDetailActivity.class);
					intent.putExtra("INTENT_ENTITY",
							(ConsumeRecordEntity) datas.get(position - 1));
					startActivity(intent);
				}
			};
			break;
		case 1:
			adapter = new RechargeRecordAdapter(context);
			onItemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context,
							RechargeDetailActivity.class);
					intent.putExtra("INTENT_ENTITY",
							(RechareRecordEntity) datas.get(position - 1));
					startActivity(intent);
				}
			};
			break;
		case 2:
			adapter = new ScoreRecordAdapter(context);
			onItemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context,
							ScoreDetailActivity.class);
					intent.putExtra("INTENT_ENTITY",
							(ScoreRecordEntity) datas.get(position - 1));
					startActivity(intent);
				}
			};
			break;
		}
		listView.setAdapter(adapter);
		if (onItemClickListener != null) {
			listView.setOnItemClickListener(onItemClickListener);
		}

		listView.setOnRefreshListener(new OnRefreshListener());
		getList(1);
	}

	private class OnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Page 0 marks a full reload: getList sends page 1 but clears datas only when the
			// reply arrives, so old rows stay visible meanwhile.
			getList(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Next page is one past the pages already held, rounding a partial page up: 23 records
			// give ceil(2.3) + 1 = 4, 20 give 3, none gives 1.
			int currentpage = (int) Math.ceil((double) datas.size() / pagesize) + 1;
			getList(currentpage);
		}
	}

	private void getList(int currentpage) {
		// Reread from the host's intent on each request and sent as keyword only when non-empty.
		cardNum = context.getIntent().getStringExtra("INTENT_CARD_NUM");
		String params = "currentpage=" + Math.max(currentpage, 1) + "&pagesize=" + pagesize;
		if (!TextUtils.isEmpty(cardNum)) {
			params += "&keyword=" + cardNum;
		}
		RequestParams requestParams = context.getMemberParams(params);
		// Defaults to the consumption log, so tags outside 0 to 2 still get a URL.
		String url = context.getApiURLById(R.string.memberExpenseLog);
		switch (Integer.parseInt(getTag())) {
		case 0:
			url = context.getApiURLById(R.string.memberExpenseLog);
			break;
		case 1:
			url = context.getApiURLById(R.string.memberRechargeLog);
			break;
		case 2:
			url = context.getApiURLById(R.string.memberScoreLog);
			break;
		}
		context.http.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						context.loadingDialog = PromptUtil.showProgressDialog(
								context, "正在加载...");
					}

					@Override
					public void onFailure(HttpException e, String s) {
						PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
						// Dismissal and onRefreshComplete run on both outcomes so neither the
						// dialog nor the pull header stays open.
						context.loadingDialog.dismiss();
						listView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						context.loadingDialog.dismiss();
						listView.onRefreshComplete();
						// A reply that does not parse as JSON ends in the catch below, which only
						// logs.
						String info = DesUtil.decrypt(responseInfo.result,
								context.getMemberDesKey());
						try {
							JSONObject object = new JSONObject(info);
							if ("1".equals(object.getString("status"))) {
								JSONObject result = object
										.getJSONObject("data");
								// A zero count is treated as the end of paging only when records
								// are already shown; with an empty list it falls through and
								// parses.
								if (result.getInt("count") == 0
										&& datas.size() > 0) {
									PromptUtil.toast(context, "没有更多的数据了");
								} else {
									JSONArray array = object.getJSONObject(
											"data").getJSONArray("list");
									if (currentpage == 0) {
										datas.clear();
									}
									List list = new ArrayList();
									Gson gson = new Gson();
									switch (Integer.parseInt(getTag())) {
									case 0:
										list = gson
												.fromJson(
														array.toString(),
														new TypeToken<List<ConsumeRecordEntity>>() {
														}.getType());
										datas.addAll(list);
										((ConsumeRecordAdapter) adapter)
												.setDatas(datas);
										break;
									case 1:
										list = gson
												.fromJson(
														array.toString(),
														new TypeToken<List<RechareRecordEntity>>() {
														}.getType());
										datas.addAll(list);
										((RechargeRecordAdapter) adapter)
												.setDatas(datas);
										break;
									case 2:
										list = gson
												.fromJson(
														array.toString(),
														new TypeToken<List<ScoreRecordEntity>>() {
														}.getType());
										datas.addAll(list);
										((ScoreRecordAdapter) adapter)
												.setDatas(datas);
										break;
									}
								}
							} else if (datas.size() > 0) {
								PromptUtil.toast(context, "没有更多的数据了");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
