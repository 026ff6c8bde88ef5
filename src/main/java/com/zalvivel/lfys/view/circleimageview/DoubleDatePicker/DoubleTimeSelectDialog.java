package com.zalvivel.lfys.view.circleimageview.DoubleDatePicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 起止日期选择对话框:点"开始日期"或"结束日期"后用滚轮选择,确定时回调
 * "yyyy-MM-dd 00:00:00"与"yyyy-MM-dd 23:59:59"
 */
public class DoubleTimeSelectDialog extends Dialog implements View.OnClickListener {

	public interface OnDateSelectFinished {
		void onSelectFinished(String startTime, String endTime);
	}

	private Context context;
	private OnDateSelectFinished onDateSelectFinished;

	private Calendar minDate;
	private Calendar maxDate;
	private Calendar startDate;
	private Calendar endDate;
	/** true:正在选择开始日期 */
	private boolean selectingStart = true;

	private TextView tvStartTime;
	private TextView tvEndTime;
	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private boolean updatingWheels;

	/**
	 * @param minDate     可选的最早日期 yyyy-MM-dd
	 * @param maxDate     可选的最晚日期 yyyy-MM-dd
	 * @param defaultDate 默认的开始、结束日期 yyyy-MM-dd
	 */
	public DoubleTimeSelectDialog(Context context, String minDate, String maxDate, String defaultDate) {
		super(context, R.style.ActionSheetDialog);
		this.context = context;
		this.minDate = parse(minDate);
		this.maxDate = parse(maxDate);
		if (this.maxDate.before(this.minDate)) {
			this.maxDate = (Calendar) this.minDate.clone();
		}
		this.startDate = clamp(parse(defaultDate));
		this.endDate = (Calendar) startDate.clone();
	}

	public void setOnDateSelectFinished(OnDateSelectFinished onDateSelectFinished) {
		this.onDateSelectFinished = onDateSelectFinished;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_double_time_select);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
			window.setAttributes(params);
		}

		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		wvYear = (WheelView) findViewById(R.id.wv_year);
		wvMonth = (WheelView) findViewById(R.id.wv_month);
		wvDay = (WheelView) findViewById(R.id.wv_day);
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		OnWheelScrollListener listener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (!updatingWheels) {
					onWheelChanged();
				}
			}
		};
		wvYear.addScrollingListener(listener);
		wvMonth.addScrollingListener(listener);
		wvDay.addScrollingListener(listener);

		recoverButtonState();
	}

	/**
	 * 恢复到选择开始日期的状态
	 */
	public void recoverButtonState() {
		selectingStart = true;
		if (tvStartTime == null) return;
		refreshTabs();
		showOnWheels(startDate);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_start_time) {
			selectingStart = true;
			refreshTabs();
			showOnWheels(startDate);
		} else if (id == R.id.tv_end_time) {
			selectingStart = false;
			refreshTabs();
			showOnWheels(endDate);
		} else if (id == R.id.btn_cancel) {
			dismiss();
		} else if (id == R.id.btn_ok) {
			if (startDate.after(endDate)) {
				PromptUtil.toast(context, "开始日期不能晚于结束日期");
				return;
			}
			if (onDateSelectFinished != null) {
				onDateSelectFinished.onSelectFinished(format(startDate) + " 00:00:00",
						format(endDate) + " 23:59:59");
			}
			dismiss();
		}
	}

	private void refreshTabs() {
		tvStartTime.setSelected(selectingStart);
		tvEndTime.setSelected(!selectingStart);
		int on = context.getResources().getColor(R.color.navigation_top);
		int off = context.getResources().getColor(R.color.font_normal);
		tvStartTime.setTextColor(selectingStart ? on : off);
		tvEndTime.setTextColor(selectingStart ? off : on);
		tvStartTime.setText("开始日期\n" + format(startDate));
		tvEndTime.setText("结束日期\n" + format(endDate));
	}

	/**
	 * 滚轮显示某个日期
	 */
	private void showOnWheels(Calendar date) {
		updatingWheels = true;
		int minYear = minDate.get(Calendar.YEAR);
		int maxYear = maxDate.get(Calendar.YEAR);
		wvYear.setAdapter(new NumericAdapter(minYear, maxYear, "年"));
		wvYear.setCurrentItem(date.get(Calendar.YEAR) - minYear);
		int firstMonth = firstMonth(date.get(Calendar.YEAR));
		wvMonth.setAdapter(new NumericAdapter(firstMonth, lastMonth(date.get(Calendar.YEAR)), "月"));
		wvMonth.setCurrentItem(date.get(Calendar.MONTH) + 1 - firstMonth);
		int firstDay = firstDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1);
		wvDay.setAdapter(new NumericAdapter(firstDay,
				lastDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1), "日"));
		wvDay.setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - firstDay);
		updatingWheels = false;
	}

	/**
	 * 滚轮停下后重新计算日期,月份、日期范围随年、月变化
	 */
	private void onWheelChanged() {
		int year = ((NumericAdapter) wvYear.getAdapter()).min + wvYear.getCurrentItem();
		int monthIndex = wvMonth.getCurrentItem() + ((NumericAdapter) wvMonth.getAdapter()).min;
		int month = Math.max(firstMonth(year), Math.min(monthIndex, lastMonth(year)));
		int dayIndex = wvDay.getCurrentItem() + ((NumericAdapter) wvDay.getAdapter()).min;
		int day = Math.max(firstDay(year, month), Math.min(dayIndex, lastDay(year, month)));
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(year, month - 1, day);
		if (selectingStart) {
			startDate = date;
		} else {
			endDate = date;
		}
		showOnWheels(date);
		refreshTabs();
	}

	private int firstMonth(int year) {
		return year == minDate.get(Calendar.YEAR) ? minDate.get(Calendar.MONTH) + 1 : 1;
	}

	private int lastMonth(int year) {
		return year == maxDate.get(Calendar.YEAR) ? maxDate.get(Calendar.MONTH) + 1 : 12;
	}

	private int firstDay(int year, int month) {
		if (year == minDate.get(Calendar.YEAR) && month == minDate.get(Calendar.MONTH) + 1) {
			return minDate.get(Calendar.DAY_OF_MONTH);
		}
		return 1;
	}

	private int lastDay(int year, int month) {
		if (year == maxDate.get(Calendar.YEAR) && month == maxDate.get(Calendar.MONTH) + 1) {
			return maxDate.get(Calendar.DAY_OF_MONTH);
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private Calendar clamp(Calendar date) {
		if (date.before(minDate)) return (Calendar) minDate.clone();
		if (date.after(maxDate)) return (Calendar) maxDate.clone();
		return date;
	}

	private static Calendar parse(String date) {
		Calendar c = Calendar.getInstance();
		Date day = DateUtil.stringToDate(date);
		if (day != null) {
			c.setTime(day);
		}
		int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
		c.clear();
		c.set(y, m, d);
		return c;
	}

	private static String format(Calendar date) {
		return DateUtil.dateToDateString(date.getTime(), 2);
	}

	/**
	 * 数字滚轮数据,如 1月..12月
	 */
	private static class NumericAdapter implements WheelAdapter {
		final int min;
		final int max;
		final String suffix;

		NumericAdapter(int min, int max, String suffix) {
			this.min = min;
			this.max = max;
			this.suffix = suffix;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			if (index < 0 || index >= getItemsCount()) return null;
			return (min + index) + suffix;
		}

		@Override
		public int getMaximumLength() {
			return String.valueOf(max).length() + suffix.length() + 1;
		}
	}
}
