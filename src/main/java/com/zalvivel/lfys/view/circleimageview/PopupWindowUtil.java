/*
 * Builds popup windows and converts dip sizes to pixels. createPopupListView fills an inflated
 * container with one clickable text row per string, separated by thin white dividers, and sizes
 * the window from the pixel heights it computes. createPopupWindowOnBottom inflates a layout into
 * a full-width window and shows it at once. Every createPopupListView call rewrites the shared
 * static size fields, so they hold only the latest popup's values.
 */
package com.zalvivel.lfys.view.circleimageview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvivel.lfys.R;

import java.util.List;

public class PopupWindowUtil {

	// 弹出列表的每项宽度
	private static float POPUP_ITEM_WIDTH = 105;
	// 弹出列表的每项高度
	private static float POPUP_ITEM_HEIGHT = 40;
	// item分割条的高度
	private static float DIVIDER_HEIGHT = .5f;

	private static int mItemWidth;
	private static int mPopupHeight;
	private static int mDividerHeight;
	private static int mItemHeight;


	/**
	 * Each row's tag is its list index, so the single itemClickListener can tell rows apart
	 * through getTag(). The returned window is not yet shown.
	 */
	public static PopupWindow createPopupListView(Context context,List<String> list,View.OnClickListener itemClickListener){
		// dip换成px
		mItemWidth = PopupWindowUtil.dip2px(context, POPUP_ITEM_WIDTH);
		mItemHeight = PopupWindowUtil.dip2px(context, POPUP_ITEM_HEIGHT);
		mDividerHeight = PopupWindowUtil.dip2px(context,
				DIVIDER_HEIGHT);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View outerView = inflater.inflate(
				R.layout.popup_window_view_more, null);
		LinearLayout llParent = (LinearLayout) outerView
				.findViewById(R.id.llParent);
		
		PopupWindow popupWindow = new PopupWindow(outerView);
		
		// Starts at 10dp only so the matching subtraction below cancels it; an empty list skips
		// that step and leaves the height at 10dp.
		mPopupHeight = PopupWindowUtil.dip2px(context, 10);
		
		for (int i = 0; i < list.size(); i++) {
			TextView item = new TextView(context);
			item.setTextColor(Color.WHITE);
			item.setGravity(android.view.Gravity.CENTER);
			item.setWidth(mItemWidth);
			item.setHeight(mItemHeight);
			item.setText(list.get(i));
			item.setTag(i);
			item.setTextColor(context.getResources().getColor(R.color.bg_gray));
			item.setClickable(true);
			item.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_popup_menu));
			item.setOnClickListener(itemClickListener);

			llParent.addView(item);

			TextView divider = new TextView(context);
			divider.setBackgroundColor(Color.WHITE);
			divider.setWidth(mItemWidth);
			divider.setHeight(mDividerHeight);
			llParent.addView(divider);

			mPopupHeight += (mItemHeight + mDividerHeight);
		}

		// Drops the trailing divider, so the height becomes n rows plus n-1 dividers. At density 2
		// with three items: 20 + 3×(80+1) − 1 − 20 = 242 = 3×80 + 2×1.
		if (list.size() > 0) {
			// 去掉最后一个divider
			llParent
					.removeViewAt(llParent.getChildCount() - 1);
			mPopupHeight = mPopupHeight - mDividerHeight;
			mPopupHeight -= PopupWindowUtil.dip2px(context, 10);
		}

		popupWindow.setWidth(mItemWidth);
		popupWindow.setHeight(mPopupHeight);

		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.drawale_gray));
		return popupWindow;
	}
	
	/**
	 * 创建PopupWindow 显示在底部
	 */
	public static PopupWindow createPopupWindowOnBottom(Context context,int layoutId,View outParent,int windowLayout) {
		View contentView = View.inflate(context, layoutId, null);
		PopupWindow window = new PopupWindow(contentView);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		//底部显示 
		window.showAtLocation((View) outParent.findViewById(windowLayout), Gravity.BOTTOM, 0,0);
		return window;
	}

	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param dipValue
	 *            dip值（按DisplayMetrics类中属性density换算）
	 * @return px值
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 105dp at
		// density 1.5 gives 157.5 + 0.5 = 158.
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * 获取屏幕的宽度
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
