/*
 * Shows one refund record passed as the serializable "INTENT_ENTITY" extra: its status, order and
 * refund numbers, time, amount, operator and reason. fillData sets the labels and which buttons
 * appear from the record's refund_status. While the refund is still REFUNDING, btn_ok asks
 * pay.comm.query_refund for its current state. queryRefund writes the new status into the record
 * and calls fillData again to redraw. A REFUNDED record can be reprinted over Bluetooth.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.module.RefundDetailModule;
import com.zalvivel.lfys.mpv.bean.QueryRefundBean;
import com.zalvivel.lfys.mpv.bean.RefundListBean;
import com.zalvivel.lfys.mpv.bean.ShopStaffBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.EnumUtil;

import java.util.Map;
import java.util.TreeMap;

public class RefundItemDetailActivity extends NavigationActivity {
	@ViewInject(R.id.tv_refund_status)
	private TextView tvRefundStatus;
	@ViewInject(R.id.tv_orderid)
	private TextView tvOrderid;
	@ViewInject(R.id.tv_refund_no)
	private TextView tvRefundNo;
	@ViewInject(R.id.tv_time)
	private TextView tvRefundTime;
	@ViewInject(R.id.tv_refund_money)
	private TextView tvRefundMoney;
	@ViewInject(R.id.tv_operator)
	private TextView tvOperator;
	@ViewInject(R.id.tv_reason)
	private TextView tvReason;
	@ViewInject(R.id.btn_reprint)
	private RelativeLayout btnReprint;
	/**
	 * Null when the extra is missing, which leaves every label empty and makes queryRefund do
	 * nothing.
	 */
	private RefundListBean.RefundBean refundBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_item_detail);
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		tvTopbarTitle.setVisibility(View.VISIBLE);
		btnReprint.setOnClickListener(this);
		tvTopbarTitle.setText("退款详情");
		refundBean = (RefundListBean.RefundBean) getIntent().getSerializableExtra("INTENT_ENTITY");
		fillData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_ok:
				queryRefund();
				break;
			case R.id.btn_reprint:
				// Prints the record as held here, including any status set by queryRefund.
				RefundDetailModule module = new RefundDetailModule(context);
				module.bean = refundBean;
				BluetoothPrintUtil.print(module);
				break;
		}
	}

	private void fillData() {
		if (refundBean != null) {
			// btn_ok shows only while the refund is REFUNDING, so it disappears when a query moves
			// the status on and fillData runs again.
			if (refundBean.refund_status.equals(EnumUtil.RefundStatus.REFUNDING.getId())) {
				findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btn_ok).setVisibility(View.GONE);
			}
			// The reprint button is only ever switched to visible here, once the record is
			// REFUNDED.
			if (refundBean.refund_status.equals(EnumUtil.RefundStatus.REFUNDED.getId())) {
				btnReprint.setVisibility(View.VISIBLE);
			}
			tvRefundStatus.setText(EnumUtil.RefundStatus.getName(refundBean.refund_status));
			tvOrderid.setText(refundBean.orderid);
			tvRefundNo.setText(refundBean.refund_no);
			tvRefundTime.setText(DateUtil.timestampToString(refundBean.refundtime));
			tvRefundMoney.setText(refundBean.refundmoney + "元");
			// Operator shows the staff member's truename, or stays empty when no staff matches the
			// record's mid.
			ShopStaffBean.StaffBean staffBean = getStaff(refundBean.mid);
			String operator = "";
			if (staffBean != null) {
				operator = staffBean.truename;
			}
			tvOperator.setText(operator);
			tvReason.setText(refundBean.reason);
		}
	}


	private void queryRefund() {
		if (refundBean == null) {
			return;
		}
		BaseView view = new BaseView<QueryRefundBean>() {

			@Override
			public void onDataLoaded(QueryRefundBean bean) {
				// Success marks the record REFUNDED; status 4001 leaves it unchanged; any other
				// non-null reply marks it REFUND_FAIL; a null reply changes nothing.
				if (bean != null && bean.isSuccess()) {
					refundBean.refund_status = EnumUtil.RefundStatus.REFUNDED.getId();
					fillData();
				} else if (bean != null && !"4001".equals(bean.status)) {
					refundBean.refund_status = EnumUtil.RefundStatus.REFUND_FAIL.getId();
					fillData();
				}
			}
		};

		BasePresenter universalPresenter = new CommonPresenter<>(view, context, QueryRefundBean.class);
		// Uses the presenter's loading indicator, as this screen has no dialog of its own.
		universalPresenter.setShowLoading(true);
		Map<String, String> map = new TreeMap<>();
		map.put("orderid", refundBean.orderid);
		map.put("refund_no", refundBean.refund_no);
		map.put("service", "pay.comm.query_refund");
		universalPresenter.getData(map, "payapi/pay/query_refund");
	}
}
