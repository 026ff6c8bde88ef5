/*
 * One row layout and its five text views are shared by the consumption, recharge and score
 * adapters. get either returns the holder stored as a recycled view's tag or inflates a new row
 * and tags it. Callers return root as the row view.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvivel.lfys.R;

/**
 * 会员记录(消费/储值/积分)列表共用的行视图
 */
class RecordViewHolder {
    View root;
    TextView tvName;
    TextView tvTime;
    TextView tvAmount;
    TextView tvDesc;
    TextView tvStatus;

    static RecordViewHolder get(Context context, View convertView, ViewGroup parent) {
        // Precondition: any non-null convertView must be a row made below, so its tag is a
        // RecordViewHolder. A view from elsewhere would fail the cast or give null.
        if (convertView != null) {
            return (RecordViewHolder) convertView.getTag();
        }
        RecordViewHolder holder = new RecordViewHolder();
        // Inflated against parent without attaching, so ListView can add the row itself with
        // correct layout params.
        holder.root = LayoutInflater.from(context).inflate(R.layout.item_member_record, parent, false);
        holder.tvName = (TextView) holder.root.findViewById(R.id.tv_name);
        holder.tvTime = (TextView) holder.root.findViewById(R.id.tv_time);
        holder.tvAmount = (TextView) holder.root.findViewById(R.id.tv_amount);
        holder.tvDesc = (TextView) holder.root.findViewById(R.id.tv_desc);
        holder.tvStatus = (TextView) holder.root.findViewById(R.id.tv_status);
        // Tagging the root is what the reuse branch above reads back.
        holder.root.setTag(holder);
        return holder;
    }
}
