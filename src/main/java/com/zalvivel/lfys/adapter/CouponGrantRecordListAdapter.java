/*
 * Fills coupon grant record rows with PlatPassLogEntity data, using the same layout and row fields
 * as the AliPass grant record adapter. It takes the title from getTitle and the status label from
 * EnumUtil.CouponStatus. getCount, getItem and getView all index the one datas list, which the
 * constructor or setDatas hands in by reference.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.PlatPassLogEntity;
import com.zalvivel.lfys.util.EnumUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponGrantRecordListAdapter extends BaseAdapter{
    private Context context;
    private List<PlatPassLogEntity> datas = new ArrayList<PlatPassLogEntity>();

    public CouponGrantRecordListAdapter(Context context, List<PlatPassLogEntity> datas){
        this.context = context;
        this.datas = datas;
    }
    /**
     * Replacing the list does not redraw any rows by itself; the list view re-reads the list once
     * notifyDataSetChanged is called.
     */
    public void setDatas(List<PlatPassLogEntity> datas){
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
        // Each inflated row stores its ViewHolder as its tag, so a recycled row skips the
        // findViewById lookups.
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
        // The record is fetched once, and all five text fields are overwritten, so no text from
        // the row's previous record remains.
        PlatPassLogEntity carditem = datas.get(position);
        holder.tvTitle.setText(carditem.getTitle());
        holder.tvCardNum.setText(carditem.getCardnum());
        holder.tvTrueName.setText(carditem.getTruename());
        holder.tvStatus.setText(EnumUtil.CouponStatus.getName(carditem.getStatus()));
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
