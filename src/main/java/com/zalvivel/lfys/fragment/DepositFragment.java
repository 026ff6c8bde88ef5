/*
 * Hosts two tabs in a FragmentTabHost, DepositReceivableFragment and DepositBillFragment, and
 * gates switching to the second tab behind a rule check. It also handles EventBus events carrying
 * an order id: it fetches that order through the order.list service, then either opens its detail
 * page for a query or sends it to the Bluetooth printer for a print. Events are received from
 * initViews until onDestroyView.
 */
package com.zalvivel.lfys.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.DepositDetailActivity;
import com.zalvivel.lfys.event.DepositPrintEvent;
import com.zalvivel.lfys.event.DepositQueryEvent;
import com.zalvivel.lfys.module.DepositPrintModule;
import com.zalvivel.lfys.mpv.bean.DepositBillListBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.TimeUtil;

import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DepositFragment extends BaseFragment {
	@ViewInject(R.id.tabhost)
	private FragmentTabHost tabHost;
	/**
	 * Titles are index-aligned with the fragments array in initViews.
	 */
	String[] tabs = new String[] { "押金收款", "流水" };
	private String date;

	@Override
	protected void initViews() {
		super.initViews();

		// setup must come before addTab; the child fragment manager keeps the tab fragments nested
		// in this one.
		tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

		Class[] fragments =new Class[] { DepositReceivableFragment.class, DepositBillFragment.class };

		for (int i = 0; i < tabs.length; i++) {
			RelativeLayout view = (RelativeLayout) context.getLayoutInflater().inflate(
					R.layout.tabwidget_member_record, null);
			((TextView) view.findViewById(R.id.tv_title)).setText(tabs[i]);
			((TextView) view.findViewById(R.id.tv_bottom)).setVisibility(View.GONE);
			// Each tab's tag is its index as text, "0" and "1".
			tabHost.addTab(tabHost.newTabSpec(i + "").setIndicator(view), fragments[i], null);
		}
		EventBus.getDefault().register(this);
		date = TimeUtil.getCurDate();
		// Replacing the click listener on the second tab's view means that tab opens only through
		// this handler, after the rule check with code "33".
		tabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!context.getRule("33")) {
					return;
				}
				tabHost.setCurrentTab(1);
			}
		});
	}

	@Subscribe
	public void onDepositPrint(DepositPrintEvent event) {
		// Print requests run without a loading indicator, as getList passes !print to
		// setShowLoading.
		getList(event.orderid, true);
	}

	@Subscribe
	public void onDepositQuery(DepositQueryEvent event) {
		// Null or empty ids are dropped here; getList checks the id again for print events.
		if (event == null || TextUtils.isEmpty(event.orderid)) {
			return;
		}
		getList(event.orderid, false);
	}

	private void getList(String orderid, final boolean print) {
		if (TextUtils.isEmpty(orderid)) {
			return;
		}
		BaseView callback = new BaseView<DepositBillListBean>() {

			@Override
			public void onDataLoaded(DepositBillListBean result) {
				// Only the first returned order is used; an empty result does nothing.
				if (result != null && result.isSuccess() && result.lists.size() > 0) {
					if (!print) {
						// 跳转至订单详情页面
						if (!context.getRule("34")) {
							return;
						}
						Intent intent = new Intent(context, DepositDetailActivity.class);
						intent.putExtra("INTENT_ENTITY", result.lists.get(0));
						startActivity(intent);
					} else {
						// 打印
						DepositPrintModule module = new DepositPrintModule(context);
						module.bean = result.lists.get(0);
						BluetoothPrintUtil.print(module);
					}
				}
			}
		};
		BasePresenter presenter = new CommonPresenter<DepositBillListBean>(callback, context, DepositBillListBean.class);
		Map<String, String> postMap = new TreeMap<String, String>();
		postMap.put("service", "order.list");
		postMap.put("orderid", orderid);
		// The loading indicator shows only for queries, not for prints.
		presenter.setShowLoading(!print);
		presenter.getData(postMap, "deposit/pay/order_list");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_deposit;
	}

}
