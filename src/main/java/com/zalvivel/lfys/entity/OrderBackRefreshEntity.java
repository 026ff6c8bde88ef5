/*
 * Bundles an OrderEntity with the three TextViews that show its pay status, refund state and pay
 * time, so whoever holds it can update those views for that order. It only stores references
 * through getters and setters, and every field is null until set.
 */
package com.zalvivel.lfys.entity;

import android.widget.TextView;

import com.zalvivel.lfys.entity.resp.OrderEntity;

public class OrderBackRefreshEntity {
	private TextView tvPayStatus;
	private TextView tvIsRefund;
	private OrderEntity order;
	private TextView tvPayTime;

	public TextView getTvPayTime() {
		return tvPayTime;
	}

	public void setTvPayTime(TextView tvPayTime) {
		this.tvPayTime = tvPayTime;
	}

	public OrderEntity getOrder() {
		return order;
	}

	public void setOrder(OrderEntity order) {
		this.order = order;
	}

	public TextView getTvPayStatus() {
		return tvPayStatus;
	}

	public void setTvPayStatus(TextView tvPayStatus) {
		this.tvPayStatus = tvPayStatus;
	}

	public TextView getTvIsRefund() {
		return tvIsRefund;
	}

	public void setTvIsRefund(TextView tvIsRefund) {
		this.tvIsRefund = tvIsRefund;
	}

}
