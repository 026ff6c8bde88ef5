/*
 * Renders payment orders as bill rows, choosing a status label, a colour and a received-amount
 * suffix from each order's refund flag, pay status and amounts. Rows come from BaseListAdapter's
 * context and typed getItem, and recycled rows keep their views in a ViewHolder tag. The refund
 * flag is checked before the pay status, so a refunded order shows its refund state whatever its
 * pay status is.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.mpv.bean.OrderListBean;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.EnumUtil;

public class BillListAdapter extends BaseListAdapter<OrderListBean.Order> {
	public BillListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.item_bill_list, null);
			vh = new ViewHolder();
			vh.tvPaytype = (TextView) convertView.findViewById(R.id.tv_paytype);
			vh.tvPayWay = (TextView) convertView.findViewById(R.id.tv_pay_way);
			vh.tvPayTime = (TextView) convertView.findViewById(R.id.tv_pay_time);
			vh.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			vh.tvPaystatus = (TextView) convertView.findViewById(R.id.tv_paystatus);
			vh.tvIsRefund = (TextView) convertView.findViewById(R.id.tv_is_refund);
			vh.tvFixQrcode = (TextView) convertView.findViewById(R.id.tv_fix_qrcode);
			convertView.setTag(vh);
		}
		OrderListBean.Order item = getItem(position);
		vh.tvPayWay.setText(EnumUtil.PayType.getName(item.paytype));
		// fix_qrcode must be non-null because equals is called on it. A value of "1" shows the
		// fixed QR code order tag, and anything else hides the tag a recycled row may still show.
		if (item.fix_qrcode.equals("1")) {
			vh.tvFixQrcode.setVisibility(View.VISIBLE);
			vh.tvFixQrcode.setText("固定二维码订单");
		} else {
			vh.tvFixQrcode.setVisibility(View.GONE);
		}
		vh.tvPaytype.setText(EnumUtil.MPayType.getName(item.m_paytype));
		vh.tvPayTime.setText(DateUtil.timestampToString(item.paytime));
		String receivedSuffix = "";
		// is_refund "1" is labelled as revoked, in black, with no received suffix.
		if ("1".equals(item.is_refund)) {
			vh.tvPaystatus.setText("已撤销");
			vh.tvPaystatus.setTextColor(context.getResources().getColor(R.color.font_black));
		} else if ("2".equals(item.is_refund)) {
			// Both amounts must be numeric strings, or parseDouble throws NumberFormatException.
			// They are parsed only for the comparison; the suffix reuses the original pri_paymoney
			// text. Example: paymoney "100.00" and pri_paymoney "30.00" give 30 < 100, which shows
			// partial refund and ￥100.00(实收30.00). A pri_paymoney of "0" shows refunded with
			// (实收0.00).
			double paymoneyValue = Double.parseDouble(item.paymoney);
			double primoneyValue = Double.parseDouble(item.pri_paymoney);
			// The failure colour set here stays for the refunded and partial-refund cases. The
			// last branch replaces it with the success colour, because there the received amount
			// is not below the paid amount.
			vh.tvPaystatus.setTextColor(context.getResources().getColor(R.color.order_list_faile));
			if (primoneyValue <= 0) {
				vh.tvPaystatus.setText("已退款");
				receivedSuffix = "(实收0.00)";
			} else if(primoneyValue<paymoneyValue){
				vh.tvPaystatus.setText("部分退款");
				receivedSuffix = "(实收" + item.pri_paymoney + ")";
			} else {
				vh.tvPaystatus.setText("支付成功(有退款)");
				receivedSuffix = "(实收" + item.pri_paymoney + ")";
				vh.tvPaystatus.setTextColor(context.getResources().getColor(R.color.order_list_success));
			}
		} else if ("1".equals(item.paystatus)) {
			vh.tvPaystatus.setText("支付成功");
			vh.tvPaystatus.setTextColor(context.getResources().getColor(R.color.order_list_success));
			receivedSuffix = "(实收" + item.pri_paymoney + ")";
		} else {
			if ("2".equals(item.paystatus)) {
				vh.tvPaystatus.setText("支付失败");
				vh.tvPaystatus.setTextColor(context.getResources().getColor(R.color.order_list_faile));
			} else {
				vh.tvPaystatus.setText("待支付");
				vh.tvPaystatus.setTextColor(context.getResources().getColor(R.color.order_list_no_pay));
			}
		}
		// receivedSuffix stays empty for unpaid and failed orders, leaving only the amount.
		vh.tvMoney.setText("￥" + item.paymoney + receivedSuffix);
		return convertView;
	}

	static class ViewHolder {
		private TextView tvPaytype;
		private TextView tvPayWay;
		private TextView tvPayTime;
		private TextView tvMoney;
		private TextView tvPaystatus;
		private TextView tvIsRefund;
		private TextView tvFixQrcode;
	}
}
