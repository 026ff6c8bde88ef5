/*
 * Shows a list of refunds passed as the serializable "INTENT_ENTITY" extra and prints one receipt
 * per refund when btn_ok is tapped. btn_ok is made visible only when the extra is present, and
 * printing runs on a background thread with a pause between receipts.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.RefundListAdapter;
import com.zalvivel.lfys.module.RefundDetailModule;
import com.zalvivel.lfys.mpv.bean.RefundListBean;
import com.zalvivel.lfys.util.BluetoothPrintUtil;

/**
 * 退款提示
 */
public class RefundTipActivity extends NavigationActivity {
	@ViewInject(R.id.listview)
	private ListView listView;
	private RefundListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_tip);
		ViewUtils.inject(this);
		initViews();
		// The adapter is created after initViews, and rows are set only when the intent carries a
		// list.
		adapter = new RefundListAdapter(context);
		listView.setAdapter(adapter);
		RefundListBean bean = (RefundListBean) getIntent().getSerializableExtra("INTENT_ENTITY");
		if (bean != null) {
			adapter.setData(bean.lists);
			findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void initViews() {
		super.initViews();
		initTopNavigationBar();
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("退款提示");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_ok:
				// Re-reads the list from the intent on each tap and prints one receipt per refund,
				// in list order, on a worker thread so the waits between receipts keep the screen live.
				final RefundListBean bean = (RefundListBean) getIntent().getSerializableExtra("INTENT_ENTITY");
				if (bean != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (RefundListBean.RefundBean refundBean : bean.lists) {
								RefundDetailModule module = new RefundDetailModule(context);
								module.bean = refundBean;
								BluetoothPrintUtil.print(module);
								if (bean.lists.indexOf(refundBean) < bean.lists.size() - 1) {
									// 多张退款小票之间延时打印
									long time = Integer.parseInt(sputil.getString("SP_PRINT_PERIOD", "2")) * 1000 + 2000;
									try {
										Thread.sleep(time);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}).start();
				}
				break;
		}
	}
}
