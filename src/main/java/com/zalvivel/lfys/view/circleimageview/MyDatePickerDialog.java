package com.zalvivel.lfys.view.circleimageview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 日期选择对话框，标题固定为调用者设置的文字，不随选中的日期改变
 */
public class MyDatePickerDialog extends DatePickerDialog {

	private CharSequence title;

	/**
	 * @param monthOfYear 月份从0开始
	 */
	public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		super.setTitle(title);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
		super.onDateChanged(view, year, month, dayOfMonth);
		if (title != null) {
			super.setTitle(title);
		}
	}
}
