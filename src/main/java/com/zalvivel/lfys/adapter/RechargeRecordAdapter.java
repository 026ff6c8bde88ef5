package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvivel.lfys.entity.resp.RechareRecordEntity;
import com.zalvivel.lfys.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员储值记录列表
 */
public class RechargeRecordAdapter extends BaseAdapter {

    private List<RechareRecordEntity> datas = new ArrayList<RechareRecordEntity>();
    private LayoutInflater inflater;

    public RechargeRecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 替换数据并刷新列表
     */
    public void setDatas(List<RechareRecordEntity> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public RechareRecordEntity getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder = RecordViewHolder.get(inflater, convertView, parent);
        RechareRecordEntity entity = datas.get(position);
        holder.tvName.setText(entity.truename + "（" + entity.cardnum + ")");
        holder.tvTime.setText(DateUtil.timestampToString(entity.time));
        holder.tvAmount.setText("￥" + entity.realmoneyin);
        holder.tvDesc.setText("赠送" + entity.freemoneyin + "元"
                + (entity.title == null ? "" : "  " + entity.title));
        holder.tvStatus.setVisibility(entity.isRevoke() ? View.VISIBLE : View.GONE);
        return holder.root;
    }
}
