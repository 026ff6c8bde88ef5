package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvivel.lfys.entity.resp.ScoreRecordEntity;
import com.zalvivel.lfys.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员积分记录列表
 */
public class ScoreRecordAdapter extends BaseAdapter {

    private List<ScoreRecordEntity> datas = new ArrayList<ScoreRecordEntity>();
    private LayoutInflater inflater;

    public ScoreRecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 替换数据并刷新列表
     */
    public void setDatas(List<ScoreRecordEntity> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public ScoreRecordEntity getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder = RecordViewHolder.get(inflater, convertView, parent);
        ScoreRecordEntity entity = datas.get(position);
        holder.tvName.setText(entity.truename + "（" + entity.cardnum + ")");
        holder.tvTime.setText(DateUtil.timestampToString(entity.time));
        holder.tvAmount.setText(entity.change + "分");
        holder.tvDesc.setText(entity.reason);
        holder.tvStatus.setVisibility(View.GONE);
        return holder.root;
    }
}
