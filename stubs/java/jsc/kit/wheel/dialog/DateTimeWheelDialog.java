// Stand-in for jsc.kit.wheel's DateTimeWheelDialog: a date/time picker dialog with one
// NumberPicker wheel per field (年 月 日 时 分). configShowUI picks which wheels show, setDateArea
// bounds the choice, updateSelectedDate sets it. The OK/cancel buttons call their OnClickCallBack
// with the chosen Date; the dialog then closes unless the callback returns true.
package jsc.kit.wheel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeWheelDialog extends Dialog {

    public static final int SHOW_YEAR = 0;
    public static final int SHOW_YEAR_MONTH = 1;
    public static final int SHOW_YEAR_MONTH_DAY = 2;
    public static final int SHOW_YEAR_MONTH_DAY_HOUR = 3;
    public static final int SHOW_YEAR_MONTH_DAY_HOUR_MINUTE = 4;

    public interface OnClickCallBack {
        /** Returns true to keep the dialog open. */
        boolean callBack(View v, Date selectedDate);
    }

    private final TextView titleView;
    private final NumberPicker[] wheels = new NumberPicker[5];
    private final TextView[] units = new TextView[5];
    private final Button okButton;
    private final Button cancelButton;
    private OnClickCallBack okCallBack;
    private OnClickCallBack cancelCallBack;

    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private boolean refreshing;

    /**
     * This stub builds all its views in the constructor, so configShowUI, setDateArea and
     * updateSelectedDate work before show(); the library creates its views when the dialog is
     * first shown and throws IllegalStateException if they are called earlier.
     */
    public DateTimeWheelDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        start.set(1900, Calendar.JANUARY, 1, 0, 0);
        end.set(2100, Calendar.DECEMBER, 31, 23, 59);
        truncate(start);
        truncate(end);
        truncate(selected);

        int pad = dp(12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        String[] unitText = {"年", "月", "日", "时", "分"};
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onWheelChanged();
            }
        };
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setWrapSelectorWheel(false);
            if (i > 0) {
                wheel.setFormatter(twoDigits);
            }
            wheel.setOnValueChangedListener(listener);
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView unit = new TextView(context);
            unit.setText(unitText[i]);
            unit.setPadding(dp(2), 0, dp(6), 0);
            units[i] = unit;
            wheelRow.addView(unit);
        }
        root.addView(wheelRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(v, cancelCallBack);
            }
        });
        buttonRow.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        okButton = new Button(context);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(v, okCallBack);
            }
        });
        buttonRow.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttonRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        configShowUI(SHOW_YEAR_MONTH_DAY_HOUR_MINUTE);
        refresh();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** showConfig: SHOW_YEAR .. SHOW_YEAR_MONTH_DAY_HOUR_MINUTE, the fields shown from the year on. */
    public void configShowUI(int showConfig) {
        int last = Math.max(SHOW_YEAR, Math.min(SHOW_YEAR_MONTH_DAY_HOUR_MINUTE, showConfig));
        for (int i = 0; i < wheels.length; i++) {
            int visibility = i <= last ? View.VISIBLE : View.GONE;
            wheels[i].setVisibility(visibility);
            units[i].setVisibility(visibility);
        }
    }

    public void setCancelButton(CharSequence text, OnClickCallBack callBack) {
        cancelButton.setText(text);
        cancelCallBack = callBack;
    }

    public void setOKButton(CharSequence text, OnClickCallBack callBack) {
        okButton.setText(text);
        okCallBack = callBack;
    }

    /**
     * Bounds the choice to [startDate, endDate] (to the minute). With moveToStart the selection
     * goes to startDate, otherwise it is only brought inside the area.
     */
    public void setDateArea(Date startDate, Date endDate, boolean moveToStart) {
        if (startDate == null || endDate == null || startDate.after(endDate)) {
            throw new IllegalArgumentException("Invalid date area: " + startDate + " - " + endDate);
        }
        start.setTime(startDate);
        end.setTime(endDate);
        truncate(start);
        truncate(end);
        if (moveToStart) {
            selected.setTime(start.getTime());
        }
        clampSelected();
        refresh();
    }

    public void updateSelectedDate(Date date) {
        if (date == null) {
            return;
        }
        selected.setTime(date);
        truncate(selected);
        clampSelected();
        refresh();
    }

    private void answer(View v, OnClickCallBack callBack) {
        boolean keepOpen = callBack != null && callBack.callBack(v, selected.getTime());
        if (!keepOpen) {
            dismiss();
        }
    }

    private void onWheelChanged() {
        if (refreshing) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, wheels[0].getValue());
        c.set(Calendar.MONTH, wheels[1].getValue() - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        int day = Math.min(wheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, wheels[3].getValue());
        c.set(Calendar.MINUTE, wheels[4].getValue());
        selected.setTime(c.getTime());
        clampSelected();
        refresh();
    }

    private void clampSelected() {
        if (selected.before(start)) {
            selected.setTime(start.getTime());
        } else if (selected.after(end)) {
            selected.setTime(end.getTime());
        }
    }

    /** Sets each wheel's range (narrowed at the area's ends) and value from the selection. */
    private void refresh() {
        refreshing = true;
        try {
            int y = selected.get(Calendar.YEAR);
            int m = selected.get(Calendar.MONTH);
            int d = selected.get(Calendar.DAY_OF_MONTH);
            int h = selected.get(Calendar.HOUR_OF_DAY);

            boolean atStart = y == start.get(Calendar.YEAR);
            boolean atEnd = y == end.get(Calendar.YEAR);
            setWheel(wheels[0], start.get(Calendar.YEAR), end.get(Calendar.YEAR), y);

            setWheel(wheels[1], atStart ? start.get(Calendar.MONTH) + 1 : 1,
                    atEnd ? end.get(Calendar.MONTH) + 1 : 12, m + 1);
            atStart = atStart && m == start.get(Calendar.MONTH);
            atEnd = atEnd && m == end.get(Calendar.MONTH);

            setWheel(wheels[2], atStart ? start.get(Calendar.DAY_OF_MONTH) : 1,
                    atEnd ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH), d);
            atStart = atStart && d == start.get(Calendar.DAY_OF_MONTH);
            atEnd = atEnd && d == end.get(Calendar.DAY_OF_MONTH);

            setWheel(wheels[3], atStart ? start.get(Calendar.HOUR_OF_DAY) : 0,
                    atEnd ? end.get(Calendar.HOUR_OF_DAY) : 23, h);
            atStart = atStart && h == start.get(Calendar.HOUR_OF_DAY);
            atEnd = atEnd && h == end.get(Calendar.HOUR_OF_DAY);

            setWheel(wheels[4], atStart ? start.get(Calendar.MINUTE) : 0,
                    atEnd ? end.get(Calendar.MINUTE) : 59, selected.get(Calendar.MINUTE));
        } finally {
            refreshing = false;
        }
    }

    private static void setWheel(NumberPicker wheel, int min, int max, int value) {
        if (min > wheel.getMaxValue()) {
            wheel.setMaxValue(max);
            wheel.setMinValue(min);
        } else {
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
        }
        wheel.setValue(value);
    }

    private static void truncate(Calendar c) {
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
