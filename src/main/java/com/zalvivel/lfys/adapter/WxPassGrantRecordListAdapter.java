/*
 * Lists card grant log entries, showing the card name, number, holder name, status and get time of
 * each. The status text comes from EnumUtil.WxPassStatus.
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

public class WxPassGrantRecordListAdapter extends BaseAdapter{

	private List<AliPassLogEntity> datas = new ArrayList<AliPassLogEntity>();
	private Context context;
	/**
	 * Read only when a row view is first inflated, so changing it later affects only rows inflated
	 * afterwards; rows that already exist and get recycled keep their previous visibility.
	 */
	private boolean isUsed;
	static class ViewHolder{
		private TextView tvTitle,tvCardNum,tvTrueName,tvStatus,tvGetTime;
	}

	public boolean isUsed() {
		return isUsed;
	}

	public void setIsUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	public WxPassGrantRecordListAdapter(Context context,List<AliPassLogEntity> list) {
		this.context = context;
		datas = list;
	}
	public void setDatas(List<AliPassLogEntity> data) {
		this.datas = data;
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
		ViewHolder holder = null;
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_coupon_grant_record_list, null);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvCardNum = (TextView) convertView.findViewById(R.id.tv_card_num);
			holder.tvTrueName = (TextView) convertView.findViewById(R.id.tv_truename);
			if(isUsed){
				// Only the holder-name field is hidden; it still receives text below, so the row
				// keeps no empty gap where the name would be.
				holder.tvTrueName.setVisibility(View.GONE);
			}
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tvGetTime = (TextView) convertView.findViewById(R.id.tv_get_time);
			convertView.setTag(holder);
		}

		// Each row is filled from the list held at draw time; setDatas swaps that list without
		// redrawing.
		AliPassLogEntity resp = datas.get(position);

		holder.tvTitle.setText(resp.getCardname());
		holder.tvCardNum.setText(resp.getCardnum());
		holder.tvTrueName.setText(resp.getTruename());
		// The raw status value is mapped to a display name through EnumUtil.WxPassStatus.getName.
		holder.tvStatus.setText(EnumUtil.WxPassStatus.getName(resp.getStatus()));
		holder.tvGetTime.setText(resp.getGettime());
		return convertView;
	}

}
