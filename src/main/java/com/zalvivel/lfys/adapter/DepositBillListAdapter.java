/*
 * Renders deposit bills on the shared bill row layout. Each row's status label, colour, time and
 * received-amount suffix come from the bill's paystatus and, for paid bills, its is_pre settlement
 * flag. Items come from BaseListAdapter's typed getItem, and recycled rows keep their views in a
 * ViewHolder tag.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.mpv.bean.DepositBillListBean;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.EnumUtil;

public class DepositBillListAdapter extends BaseListAdapter<DepositBillListBean.DepositBillBean>{

	public DepositBillListAdapter(Context context) {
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
			convertView.setTag(vh);
		}
		String receivedSuffix = "";
		DepositBillListBean.DepositBillBean item = getItem(position);
		vh.tvPaytype.setText(EnumUtil.MPayType.getName(item.m_paytype));
		// This text is replaced at the end of getView by the amount plus its suffix.
		vh.tvMoney.setText(item.paymoney);
		// The time is cleared first because a recycled row may still hold an earlier bill's time.
		// Only paid bills with is_pre "1" or "0" set a new time.
		vh.tvPayTime.setText("");
		if("2".equals(item.paystatus)){//支付失败
			vh.tvPaystatus.setText("支付失败");
			vh.tvPaystatus.setTextColor(context.getResources().getColor(R.color.text_color_red));
		} else if("0".equals(item.paystatus)){//待支付
			vh.tvPaystatus.setText("待支付");
			vh.tvPaystatus.setTextColor(context.getResources().getColor(R.color.order_list_no_pay));
		} else if("1".equals(item.paystatus)){
			// For paid bills, is_pre "1" shows settled with pretime, "0" shows unsettled with
			// paytime, and "2" shows revoked with no suffix or time. Example: paymoney "50",
			// pri_paymoney "48" and is_pre "0" give ￥50(实收48).
			if ("1".equals(item.is_pre)) {
				vh.tvPaystatus.setText("支付成功/已结算");
				vh.tvPaystatus.setTextColor(context.getResources().getColor(R.color.order_list_success));
				receivedSuffix = "(实收" + item.pri_paymoney + ")";
				
				vh.tvPayTime.setText(DateUtil.timestampToString(item.pretime));
			} else if ("2".equals(item.is_pre)) {
				vh.tvPaystatus.setText("已撤销");
				vh.tvPaystatus.setTextColor(context.getResources().getColor(R.color.order_list_faile));
				
			} else if ("0".equals(item.is_pre)) {
				vh.tvPaystatus.setText("支付成功/未结算");
				vh.tvPaystatus.setTextColor(context.getResources().getColor(R.color.order_list_success));
				receivedSuffix = "(实收" + item.pri_paymoney + ")";
				
				vh.tvPayTime.setText(DateUtil.timestampToString(item.paytime));
			}

		}
		vh.tvMoney.setText("￥" + item.paymoney + receivedSuffix);
		
		return convertView;
	}
	static class ViewHolder {
		private TextView tvPaytype;
		private TextView tvPayWay;
		private TextView tvPayTime;
		private TextView tvMoney;
		private TextView tvPaystatus;
	}
}
