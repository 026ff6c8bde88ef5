/*
 * Shows used coupon records from a list of PlatPassLogEntity in the used-coupon row layout. Each
 * row has the title, the holder's name, a status label from EnumUtil.CouponStatus and the use
 * time. The constructor or setDatas hands in the list by reference, and getCount, getItem and
 * getView all read that same list.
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

public class CouponUsedListAdapter extends BaseAdapter{
    private Context context;
    private List<PlatPassLogEntity> datas = new ArrayList<PlatPassLogEntity>();

    public CouponUsedListAdapter(Context context, List<PlatPassLogEntity> datas){
        this.context = context;
        this.datas = datas;
    }
    /**
     * Only the reference changes; rows refresh after notifyDataSetChanged is called.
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
        // Recycled rows reuse the ViewHolder stored in their tag. A fresh row is inflated, and its
        // four views are looked up only once.
        if(convertView!=null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_coupon_used_list,null);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tvTrueName = (TextView)convertView.findViewById(R.id.tv_truename);
            holder.tvStatus = (TextView)convertView.findViewById(R.id.tv_status);
            holder.tvUsedTime = (TextView)convertView.findViewById(R.id.tv_use_time);
            convertView.setTag(holder);
        }
        // datas.get(position) runs once per field. All four calls return the same record as long
        // as the list is not changed during binding.
        holder.tvTitle.setText(datas.get(position).getTitle());
        holder.tvTrueName.setText(datas.get(position).getTruename());
        holder.tvStatus.setText(EnumUtil.CouponStatus.getName(datas.get(position).getStatus()));
        holder.tvUsedTime.setText(datas.get(position).getUsetime());

        return convertView;
    }

    static class ViewHolder {
        private TextView tvTitle;
        private TextView tvTrueName;
        private TextView tvStatus;
        private TextView tvUsedTime;
    }
}
