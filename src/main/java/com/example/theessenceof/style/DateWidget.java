/*
 * Turns an EditText into a date field: with soft input off, a click opens a DatePickerDialog set
 * to today, and the chosen day replaces the text.
 */
package com.example.theessenceof.style;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date field: a tap opens a date picker and the chosen day is written as yyyy-MM-dd.
 */
public class DateWidget extends EditText {

	public DateWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_NULL);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// The picker counts months from 0, hence month + 1, so month 0 with day 5
						// is written as "-01-05"; Locale.US keeps the digits ASCII.
						setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}
}
