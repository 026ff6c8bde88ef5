/*
 * Static helper that creates, shows and configures a DateTimeWheelDialog in one call, filling in a
 * default date range and preselecting a date inside it.
 */
package com.zalvivel.lfys.view.circleimageview;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import jsc.kit.wheel.dialog.DateTimeWheelDialog;

public class MyWheelDatePickerDialog {

	/**
	 * Creates and shows a wheel date dialog.
	 *
	 * @param type
	 *            1-4 select the UI mode, any other value falls back to the last mode
	 */
	public static DateTimeWheelDialog createDialog(int type,Date start,Date end,Context context,DateTimeWheelDialog.OnClickCallBack okCallBack,DateTimeWheelDialog.OnClickCallBack cancelCallBack){
        Calendar startCalendar = Calendar.getInstance();
        if(null == start){
            // A null start becomes the same moment three years earlier.
            startCalendar.set(Calendar.YEAR,startCalendar.get(Calendar.YEAR) - 3);
            start = startCalendar.getTime();
        }
        if(end == null){
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.set(Calendar.YEAR, endCalendar.get(Calendar.YEAR) + 99);
            end = endCalendar.getTime();
        }
       
        
		DateTimeWheelDialog dialog = new DateTimeWheelDialog(context);
		dialog.show();
		
		dialog.setTitle("选择时间");
		int dialogType = 0;
		// Types 1 to 4 map to UI modes 0 to 3; any other value gives mode 4.
		switch (type) {
		case 1:
			dialogType = 0;
			break;
		case 2:
			dialogType = 1;
			break;
		case 3:
			dialogType = 2;
			break;
		case 4:
			dialogType = 3;
			break;
		default:
			dialogType = 4;
			break;
		}
		dialog.configShowUI(dialogType);//根据参数设置显示控件;
		dialog.setCancelButton("取消", cancelCallBack);
		dialog.setOKButton("确定",okCallBack);
		
		dialog.setDateArea(start,end,true);//日期选择范围;
		// The preselected date is now, or end when end has already passed, so it never lies after
		// the range.
		if (end.before(new Date())) {
			dialog.updateSelectedDate(end);
		}else{
			dialog.updateSelectedDate(new Date());//设置时间选择的缺省数据;
		}
		
        return dialog;
	}	
}
