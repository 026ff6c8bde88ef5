/*
 * Binds a list of orders to rows showing id, amounts, pay channel, time and a coloured status
 * label, with an extra row at position 0 ahead of the data. Each position above 0 maps to data
 * index position minus one in getCount, getItemId and getView alike, so the three must change
 * together. The status comes from is_refund first and paystatus second.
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

public class BillAdapter extends BaseListAdapter<OrderListBean.Order> {
    public BillAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // One extra slot for the leading row; with three orders the list shows four rows.
        return super.getCount() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Shifts by one to match the leading row, so position 1 asks for the id of order 0.
        return super.getItemId(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The leading row reuses the item_order layout with a divider background and gets no
        // holder or tag, so its texts stay as the layout defines them.
        if (position == 0) {
            convertView = View.inflate(context, R.layout.item_order, null);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.divider));
        } else {
            // A recycled leading row carries no tag, so testing getTag() as well as null makes
            // such a view be inflated afresh instead of being cast to a holder.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_order, null);
                viewHolder.tvOrderId = (TextView) convertView.findViewById(R.id.tv_orderid);
                viewHolder.tvPaymoney = (TextView) convertView.findViewById(R.id.tv_paymoney);
                viewHolder.tvPrinmoney = (TextView) convertView.findViewById(R.id.tv_primoney);
                viewHolder.tvChannel = (TextView) convertView.findViewById(R.id.tv_channel);
                viewHolder.tvOrderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
                viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            OrderListBean.Order item = getItem(position - 1);
            viewHolder.tvOrderId.setText(item.orderid);
            viewHolder.tvPaymoney.setText(item.paymoney);
            viewHolder.tvPrinmoney.setText(item.pri_paymoney);
            viewHolder.tvChannel.setText(EnumUtil.MPayType.getName(item.m_paytype));
            viewHolder.tvOrderTime.setText(DateUtil.timestampToString(item.order_time));

            // Refund state wins over pay state: an order with is_refund "1" shows 已撤销 whatever its
            // paystatus is.
            if ("1".equals(item.is_refund)) {
                viewHolder.tvStatus.setText("已撤销");
                viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.yellow_normal));
            } else if ("2".equals(item.is_refund)) {
                // Both amounts are strings parsed here, and a non-numeric value makes parseDouble
                // throw. Example: paymoney "100.00" and pri_paymoney "30.00" give 部分退款, while
                // pri_paymoney "0" gives 已退款.
                double paymoneyValue = Double.parseDouble(item.paymoney);
                double primoneyValue = Double.parseDouble(item.pri_paymoney);
                viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.red_normal));
                if (primoneyValue <= 0) {
                    viewHolder.tvStatus.setText("已退款");
                } else if (primoneyValue < paymoneyValue) {
                    viewHolder.tvStatus.setText("部分退款");
                }
            } else if ("1".equals(item.paystatus)) {
                viewHolder.tvStatus.setText("支付成功");
                viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.green_normal));
            } else if ("2".equals(item.paystatus)) {
                viewHolder.tvStatus.setText("支付失败");
                viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.red_normal));
            } else {
                viewHolder.tvStatus.setText("待支付");
                viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.yellow_normal));
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvStatus;
        TextView tvChannel;
        TextView tvOrderId;
        TextView tvPaymoney;
        TextView tvPrinmoney;
        TextView tvOrderTime;
    }
}
