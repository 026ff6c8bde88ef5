/*
 * Shows available coupons as CheckedTextView rows, each with an icon and a label built from the
 * coupon type.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.CouponAvailEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The list passed to the constructor or to setDatas is used directly; setDatas does not refresh
 * the view on its own.
 */
public class SingleSelectionListViewAdapter1 extends BaseAdapter{

	private List<CouponAvailEntity> datas = new ArrayList<CouponAvailEntity>();
	private LayoutInflater inflater;
	private Context context;
	public SingleSelectionListViewAdapter1(Context context,List<CouponAvailEntity> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		datas = list;
	}
	public void setDatas(List<CouponAvailEntity> data) {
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

	static class ViewHolder{
		private CheckedTextView ctvSelection;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponAvailEntity resp = datas.get(position);
		ViewHolder holder = null;
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_single_selection1, null);
			holder.ctvSelection = (CheckedTextView) convertView.findViewById(R.id.ctv_selection);
			convertView.setTag(holder);
		}
		Drawable drawable = null;
		// The threshold must parse as a number, or parseDouble throws. A threshold of 0 or less is
		// left out of the label.
		double conditionPrice = Double.parseDouble(resp.getConditionprice());
		String withAmount = "";
		// For type "1" the label is the title plus "(满X)". Any other type gives "(满X抵Y元)", or
		// "(抵Y元)" with no threshold. For example, threshold "100" and discount "10" give
		// "Title(满100抵10元)".
		if(resp.getType().equals("1")){
			drawable = context.getResources().getDrawable(R.drawable.icon_coupon1);
			if (conditionPrice>0d) {
				withAmount = "(满"+ resp.getConditionprice() + ")";
			}
			holder.ctvSelection.setText(resp.getTitle() + withAmount);
		}else{
			if (conditionPrice>0d) {
				withAmount = "满"+resp.getConditionprice();
			}
			drawable = context.getResources().getDrawable(R.drawable.icon_coupon2);
			holder.ctvSelection.setText(resp.getTitle() + "("+ withAmount + "抵" + resp.getDiscountmoney() +"元)");
		}
		// setCompoundDrawables draws using the drawable's bounds, so they are set to its intrinsic
		// size first.
		drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		holder.ctvSelection.setCompoundDrawables(drawable, null, null, null);
		return convertView;
	}

}
