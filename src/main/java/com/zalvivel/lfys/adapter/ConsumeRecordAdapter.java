/*
 * Fills one shared record row per consumption entry. The row shows the member name and card
 * number, the time, the amount paid after a ￥ sign, the names that EnumUtil gives for the type and
 * the payment way, and a status label only for revoked entries. RecordViewHolder.get hands back
 * the holder of a recycled row or inflates a new one.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivel.lfys.entity.resp.ConsumeRecordEntity;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.EnumUtil;

/**
 * 会员消费记录列表
 */
public class ConsumeRecordAdapter extends BaseListAdapter<ConsumeRecordEntity> {

    public ConsumeRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder = RecordViewHolder.get(context, convertView, parent);
        ConsumeRecordEntity entity = getItem(position);
        holder.tvName.setText(entity.truename + "（" + entity.cardnum + ")");
        holder.tvTime.setText(DateUtil.timestampToString(entity.time));
        holder.tvAmount.setText("￥" + entity.actualexpense);
        holder.tvDesc.setText(EnumUtil.Type.getName(entity.type) + "  "
                + EnumUtil.PayBy.getName(entity.payby));
        // Visibility is set in both directions because rows are reused: a label left visible for a
        // revoked entry would otherwise stay on the next entry bound to that view.
        holder.tvStatus.setVisibility(entity.isRevoke() ? View.VISIBLE : View.GONE);
        return holder.root;
    }
}
