/*
 * Lists refund orders and, on pull-to-refresh, re-queries every order that is still refunding. The
 * queries run one at a time: each result callback starts the next request, and the shared index
 * field tracks which order is current. Orders that come back successful are changed in place and
 * collected. When the last reply arrives, the collected orders are passed to RefundTipActivity and
 * the refresh indicator is closed.
 */
package com.zalvivel.lfys.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.HttpHandler;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.RefundTipActivity;
import com.zalvivel.lfys.mpv.bean.QueryRefundBean;
import com.zalvivel.lfys.mpv.bean.RefundListBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RefundListAdapter extends BaseListAdapter<RefundListBean.RefundBean>{
	/**
	 * Holds the most recently started query request; each new request overwrites it.
	 */
	private HttpHandler handler;
	/**
	 * Created on the first batch refresh and reused by later ones.
	 */
	private Dialog loadingDialog = null;
	
	static class ViewHolder {
		private TextView tvTime ; 
		private TextView tvMoney;
		private TextView tvOrderid;
		private TextView tvRefundStatus;
	}
	
	
	public RefundListAdapter(Context context) {
		super(context);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.item_refund, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tvOrderid = (TextView) convertView.findViewById(R.id.tv_orderid);
			holder.tvRefundStatus = (TextView) convertView.findViewById(R.id.tv_refund_status);
			convertView.setTag(holder);
		}
		RefundListBean.RefundBean bean = getItem(position);
		holder.tvTime.setText(DateUtil.timestampToString(bean.refundtime));
		holder.tvMoney.setText("退款金额 " + bean.refundmoney);
		holder.tvOrderid.setText("原订单号 " + bean.orderid);
		holder.tvRefundStatus.setText(EnumUtil.RefundStatus.getName(bean.refund_status));
		if (!"0".equals(bean.refund_status) && !"1".equals(bean.refund_status)) {
			"2".equals(bean.refund_status);
		}
		return convertView;
	}
	/**
	 * Index into the refunding list of the order whose query is in flight; refresh resets it to 0
	 * and each callback advances it.
	 */
	private int index = 0;
	// Queries the refund status of every refunding order one after another
	public void refresh(final PullToRefreshListView listView) {
		final List<RefundListBean.RefundBean> list = getRefunding();
		if (list == null || list.size() == 0) {
			PromptUtil.toast(context, "无退款中订单");
			// A Handler built here uses the current thread's looper, so onRefreshComplete runs
			// after refresh has returned rather than during it.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
		} else {
			if (loadingDialog == null) {
				loadingDialog = PromptUtil.showProgressDialog(context, "批量查询中,请稍候...");
				// The dialog cannot be cancelled, so it stays up until the final callback
				// dismisses it.
				loadingDialog.setCancelable(false);
			}
			loadingDialog.show();
			index = 0;
			final List<RefundListBean.RefundBean> refunded = new ArrayList<RefundListBean.RefundBean>();
			BaseView view = new BaseView<QueryRefundBean>() {
				
				@Override
				public void onDataLoaded(QueryRefundBean bean) {
					if (bean != null && bean.isSuccess()) {
						// A successful reply marks the order refunded and takes the amount from
						// the first entry of the reply's list. The beans are the adapter's own
						// objects, so notifyDataSetChanged redraws them with the new values.
						list.get(index).refund_status = EnumUtil.RefundStatus.REFUNDED.getId();
						list.get(index).refundmoney = bean.lists.get(0).refundmoney;
						notifyDataSetChanged();
						refunded.add(list.get(index));
					}
					// The index advances whether the query succeeded or not. With 3 refunding
					// orders, replies move it to 1, then 2, then 3; 3 equals the size, so the
					// batch ends.
					index++;
					if (index < list.size()) {
						Map<String, String> params = new TreeMap<String, String>();
						params.put("orderid", list.get(index).orderid);
						params.put("refund_no", list.get(index).refund_no);
						params.put("service", "pay.comm.query_refund");
						// Passing this anonymous view as the callback makes the next reply
						// re-enter onDataLoaded, which forms the chain.
						BasePresenter presenter = new CommonPresenter<QueryRefundBean>(this, context, QueryRefundBean.class);
						presenter.setShowLoading(false);
						handler = presenter.getData(params, "payapi/pay/query_refund");
					} else {
						// If no order turned refunded, only this toast is shown; otherwise the
						// refunded orders are wrapped in a RefundListBean and sent under
						// INTENT_ENTITY.
						String toast = "批量更新成功,无退款中订单退款成功";
						if (refunded != null && refunded.size() > 0) {
							toast = "批量更新成功";
							Intent intent = new Intent(context, RefundTipActivity.class);
							RefundListBean refundList = new RefundListBean();
							refundList.lists = refunded;
							intent.putExtra("INTENT_ENTITY", refundList);
							context.startActivity(intent);
						}
						PromptUtil.toast(context, toast);
						loadingDialog.dismiss();
						listView.onRefreshComplete();
					}
				}
			};
			// Only the first request is issued here; every later one is issued from the callback
			// above with the same parameter layout.
			Map<String, String> params = new TreeMap<String, String>();
			params.put("orderid", list.get(index).orderid);
			params.put("refund_no", list.get(index).refund_no);
			params.put("service", "pay.comm.query_refund");
			BasePresenter presenter = new CommonPresenter<QueryRefundBean>(view, context, QueryRefundBean.class);
			presenter.setShowLoading(false);
			handler = presenter.getData(params, "payapi/pay/query_refund");
		}
	}
	
	/**
	 * Collects the adapter's items whose status equals the REFUNDING id; an empty result makes
	 * refresh show the no-refunding toast.
	 */
	private List<RefundListBean.RefundBean> getRefunding() {
		List<RefundListBean.RefundBean> list = new ArrayList<RefundListBean.RefundBean>();
		for (RefundListBean.RefundBean bean : getDatas()) {
			if (EnumUtil.RefundStatus.REFUNDING.getId().equals(bean.refund_status))
				list.add(bean);
		}
		return list;
	}

}
