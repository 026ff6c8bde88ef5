/*
 * Shows refund records as a four-column table whose first row is a column header. Each later row
 * shows the refund time, amount, reason and staff. The staff text is replaced by names looked up
 * through the hosting BaseActivity when that lookup succeeds.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.BaseActivity;
import com.zalvivel.lfys.mpv.bean.RefundDetailBean;
import com.zalvivel.lfys.mpv.bean.ShopStaffBean;
import com.zalvivel.lfys.util.DateUtil;

/**
 * The list always has one more row than the data because of the header row; with no data, only the
 * header is shown.
 */
public class RefundDetailAdapter extends BaseListAdapter<RefundDetailBean.RefundBean> {

	static class ViewHolder {
		private TextView tvTime, tvMoney, tvReason, tvStaff;
	}

	public RefundDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Position 0 always gets a freshly inflated view, even when a recycled view is offered.
		// Header and data rows use the same layout, so a recycled header can later be reused as a
		// data row.
		if (convertView == null || position == 0) {
			convertView = LayoutInflater.from(context).inflate(R.layout.header_refund_detail, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_col_title1);
			holder.tvMoney = (TextView)convertView.findViewById(R.id.tv_col_title2);
			holder.tvReason = (TextView)convertView.findViewById(R.id.tv_col_title3);
			holder.tvStaff = (TextView)convertView.findViewById(R.id.tv_col_title4);
			convertView.setTag(holder);
			
			// position 0 is the column header row
			if (position == 0) {
				return convertView;
			}
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The header takes row 0, so data is read one position back; for example, row 3 shows item
		// 2.
		RefundDetailBean.RefundBean bean = getItem(position - 1);
		holder.tvTime.setText(DateUtil.timestampToString(bean.refundtime));
		holder.tvMoney.setText(bean.refundmoney);
		holder.tvReason.setText(bean.reason);
		holder.tvStaff.setText(bean.staff);
		
		// Any exception here, such as a context that is not a BaseActivity, leaves tvStaff with the
		// text already set.
		try {
			BaseActivity activity = (BaseActivity)context;
			ShopStaffBean.StaffBean staff = activity.getStaff(bean.mid);
			if (staff != null) {
				holder.tvStaff.setText(staff.username);
				// When an authorising staff id is present, the text becomes three lines: the
				// authoriser's name, the word 授权, then the staff member's name.
				if (!TextUtils.isEmpty(bean.auth_mid)) {
					ShopStaffBean.StaffBean authStaff = activity.getStaff(bean.auth_mid);
					holder.tvStaff.setText(authStaff.username + "\n授权\n" + staff.username);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		// The extra row is the header, so an adapter holding 5 refunds reports 6 rows.
		return super.getCount() + 1;
	}
}
