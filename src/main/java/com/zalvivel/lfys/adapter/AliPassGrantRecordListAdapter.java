/*
 * Binds a list of AliPassLogEntity records to rows of the coupon grant record layout, one row per
 * record. getCount, getItem and getView all read the same datas list. Whatever list the
 * constructor or setDatas supplies must therefore be non-null and match what the list view was
 * last told about.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.AliPassLogEntity;
import com.zalvivel.lfys.util.EnumUtil;

import java.util.ArrayList;
import java.util.List;

public class AliPassGrantRecordListAdapter extends BaseAdapter{
    private Context context;
    /**
     * The empty list created here is replaced by the constructor, which keeps the caller's own
     * list object rather than a copy.
     */
    private List<AliPassLogEntity> datas = new ArrayList<AliPassLogEntity>();
    private boolean isUsed;

    public boolean isUsed() {
        return isUsed;
    }

    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public AliPassGrantRecordListAdapter(Context context, List<AliPassLogEntity> datas){
        this.context = context;
        this.datas = datas;
    }
    /**
     * Only the reference changes; the list view shows the new records once notifyDataSetChanged is
     * called on this adapter.
     */
    public void setDatas(List<AliPassLogEntity> datas){
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the five findViewById
        // lookups run only once per inflated row.
        if(convertView!=null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_coupon_grant_record_list,null);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tvCardNum = (TextView)convertView.findViewById(R.id.tv_card_num);
            holder.tvTrueName = (TextView)convertView.findViewById(R.id.tv_truename);
            holder.tvStatus = (TextView)convertView.findViewById(R.id.tv_status);
            holder.tvGetTime = (TextView)convertView.findViewById(R.id.tv_get_time);
            convertView.setTag(holder);
        }
        // The record is read once, and every text field is overwritten, so nothing from the row's
        // previous record stays visible.
        AliPassLogEntity carditem = datas.get(position);
        holder.tvTitle.setText(carditem.getCardname());
        holder.tvCardNum.setText(carditem.getCardnum());
        holder.tvTrueName.setText(carditem.getTruename());
        // The raw status value is turned into display text by EnumUtil.AliPassStatus rather than
        // shown as is.
        holder.tvStatus.setText(EnumUtil.AliPassStatus.getName(carditem.getStatus()));
        holder.tvGetTime.setText(carditem.getGettime());
        return convertView;
    }

    static class ViewHolder {
        private TextView tvTitle;
        private TextView tvCardNum;
        private TextView tvTrueName;
        private TextView tvStatus;
        private TextView tvGetTime;
    }
}
