/*
 * Fills the shared record row with one points entry: member name and card number, time, the points
 * change followed by 分, and the reason as the description.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivel.lfys.entity.resp.ScoreRecordEntity;
import com.zalvivel.lfys.util.DateUtil;

/**
 * 会员积分记录列表
 */
public class ScoreRecordAdapter extends BaseListAdapter<ScoreRecordEntity> {

    public ScoreRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder = RecordViewHolder.get(context, convertView, parent);
        ScoreRecordEntity entity = getItem(position);
        holder.tvName.setText(entity.truename + "（" + entity.cardnum + ")");
        holder.tvTime.setText(DateUtil.timestampToString(entity.time));
        // Example: change "-10" gives "-10分". The value is shown as given, with no sign added.
        holder.tvAmount.setText(entity.change + "分");
        holder.tvDesc.setText(entity.reason);
        // The label is always hidden for points rows. Hiding it explicitly also clears any
        // visibility left on a recycled row.
        holder.tvStatus.setVisibility(View.GONE);
        return holder.root;
    }
}
