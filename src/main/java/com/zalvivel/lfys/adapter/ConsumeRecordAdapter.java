package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.ConsumeRecordEntity;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.EnumUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员消费记录列表
 */
public class ConsumeRecordAdapter extends BaseAdapter {

    private List<ConsumeRecordEntity> datas = new ArrayList<ConsumeRecordEntity>();
    private LayoutInflater inflater;

    public ConsumeRecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 替换数据并刷新列表
     */
    public void setDatas(List<ConsumeRecordEntity> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public ConsumeRecordEntity getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder = RecordViewHolder.get(inflater, convertView, parent);
        ConsumeRecordEntity entity = datas.get(position);
        holder.tvName.setText(entity.truename + "（" + entity.cardnum + ")");
        holder.tvTime.setText(DateUtil.timestampToString(entity.time));
        holder.tvAmount.setText("￥" + entity.actualexpense);
        holder.tvDesc.setText(EnumUtil.Type.getName(entity.type) + "  "
                + EnumUtil.PayBy.getName(entity.payby));
        holder.tvStatus.setVisibility(entity.isRevoke() ? View.VISIBLE : View.GONE);
        return holder.root;
    }
}
