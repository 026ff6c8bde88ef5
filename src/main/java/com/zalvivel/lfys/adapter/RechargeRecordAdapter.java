/*
 * Fills the shared record row with one stored-value entry: member name and card number, time, the
 * real amount paid in after a ￥ sign, the bonus amount, and an optional title. The status label is
 * shown only for revoked entries.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivel.lfys.entity.resp.RechareRecordEntity;
import com.zalvivel.lfys.util.DateUtil;

/**
 * 会员储值记录列表
 */
public class RechargeRecordAdapter extends BaseListAdapter<RechareRecordEntity> {

    public RechargeRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder = RecordViewHolder.get(context, convertView, parent);
        RechareRecordEntity entity = getItem(position);
        holder.tvName.setText(entity.truename + "（" + entity.cardnum + ")");
        holder.tvTime.setText(DateUtil.timestampToString(entity.time));
        holder.tvAmount.setText("￥" + entity.realmoneyin);
        // Example: freemoneyin "20" with title "A" gives "赠送20元  A"; with a null title it gives
        // just "赠送20元", with no trailing spaces.
        holder.tvDesc.setText("赠送" + entity.freemoneyin + "元"
                + (entity.title == null ? "" : "  " + entity.title));
        // Set both ways because a recycled row may still show the label from a revoked entry.
        holder.tvStatus.setVisibility(entity.isRevoke() ? View.VISIBLE : View.GONE);
        return holder.root;
    }
}
