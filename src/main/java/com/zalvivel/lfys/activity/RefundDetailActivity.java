/*
 * Lists every refund of the order named by the "orderId" extra, fetched from pay.comm.query_refund
 * without a refund number. The list loads when the screen opens and again on each pull from the
 * top, and each successful reply replaces the adapter's rows.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.RefundDetailAdapter;
import com.zalvivel.lfys.mpv.bean.RefundDetailBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.Map;
import java.util.TreeMap;

public class RefundDetailActivity extends NavigationActivity {
	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;
	private RefundDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_detail);
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		tvTopbarTitle.setText("退款详情");
		tvTopbarTitle.setVisibility(View.VISIBLE);
		getRefundDetail();
		adapter = new RefundDetailAdapter(context);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getRefundDetail();
			}
		});
	}


	private void getRefundDetail() {
		// Without an order id it only shows a prompt and sends no request.
		if (TextUtils.isEmpty(getIntent().getStringExtra("orderId"))) {
			PromptUtil.toast(context, "参数有误");
			return;
		}

		BaseView view = new BaseView<RefundDetailBean>() {

			@Override
			public void onDataLoaded(RefundDetailBean bean) {
				// The refresh indicator stops on every reply, failed ones included, before success
				// is checked.
				listView.onRefreshComplete();
				if (bean != null && bean.isSuccess()) {
					// Replaces the shown rows with the returned refunds.
					adapter.setData(bean.lists);
				}
			}
		};

		BasePresenter universalPresenter = new CommonPresenter<>(view, context, RefundDetailBean.class);
		Map<String, String> map = new TreeMap<>();
		map.put("orderid", getIntent().getStringExtra("orderId"));
		map.put("service", "pay.comm.query_refund");
		universalPresenter.getData(map, "payapi/pay/query_refund");
	}

}
