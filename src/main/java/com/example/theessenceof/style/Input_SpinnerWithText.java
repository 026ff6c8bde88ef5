/*
 * Labelled spinner row that inflates a label and a Spinner into this LinearLayout and pads the
 * spinner past the label's width. bindDataToSpinner fills a target row's spinner from a list of
 * maps through a SimpleAdapter and keeps that list in this row. getSelectedCode later indexes the
 * list by the selected position. getDataToSpinner installs a selection listener that copies one
 * map value into selectedValue, while getText filters the selected item's string form.
 */
package com.example.theessenceof.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.theessenceof.R.styleable;
import com.zalvivel.lfys.R;

import java.util.List;
import java.util.Map;

public class Input_SpinnerWithText extends LinearLayout {

	public Spinner _spinner;
	public TextView _textView;
	public Context context;
	public String selectedValue = "";
	List<Map<String, String>> spinnerData = null;



	public Input_SpinnerWithText(Context ct, AttributeSet attrs) {
		super(ct,attrs);
		context = ct;
		LayoutInflater.from(ct).inflate(R.layout.activity_choose_pay_way, this,true);
		_spinner = (Spinner) findViewById(R.id.bill_new_person_name);
		_textView = (TextView) findViewById(R.id.bill_new_person_name_text);
		TypedArray a = ct.obtainStyledAttributes(attrs,styleable.Input_SpinnerWithText); 
		CharSequence s =a.getText(styleable.Input_SpinnerWithText_text);
		if(s != null)
		{  
			_textView.setText(s);
		}
		int w = View.MeasureSpec.makeMeasureSpec(0,  
				View.MeasureSpec.UNSPECIFIED);  
				int h = View.MeasureSpec.makeMeasureSpec(0,  
				View.MeasureSpec.UNSPECIFIED);
		_textView.measure(w, h);  
		int width =_textView.getMeasuredWidth();
		// A label measuring 100 px leaves 130 px of left padding; the bottom padding is fixed at
		// 15 px.
		_spinner.setPadding(width+30, 0, 0, 15);
		a.recycle();
	}

	//动态填充spinner
	public SimpleAdapter bindDataToSpinner(Input_SpinnerWithText input_SpinnerWithText, List<Map<String, String>> list,final String listviewitemkey){
		// The list is stored on this row even though the adapter goes to the row passed in, and
		// getSelectedCode on this row relies on it.
		this.spinnerData = list;
		SimpleAdapter adapter = new SimpleAdapter(context, 
				list, 
				android.R.layout.simple_spinner_item,
				new String[] {listviewitemkey},
				new int[] { android.R.id.text1});

		// Returning true tells the adapter the view was bound here, and any other view id returns
		// false so the adapter's default binding is used. SimpleAdapter applies the binder to
		// drop-down rows as well, so those rows also get size 20 and the black font color.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {  
			public boolean setViewValue(View view, Object data,  
					String textRepresentation) {  
				boolean isSetValue = true;  
				switch (view.getId()) {  
				case android.R.id.text1:  
					TextView tv = (TextView)view;  
					tv.setTextSize(20);  
					tv.setTextColor(getResources().getColor(R.color.font_black));
					tv.setText(textRepresentation);  
					break;
				default:  
					isSetValue = false;  
					break;  
				}  
				return isSetValue;  
			}  
		});  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		input_SpinnerWithText._spinner.setAdapter(adapter);
		return adapter;

	}

	
	//修改对应的spinner
	//绑定item对应text
	public String getDataToSpinner(Input_SpinnerWithText input_SpinnerWithText,final String valuekey){
		// The returned value is whatever selectedValue held at call time, because the listener
		// updates it only on later selections. A chosen map without valuekey makes the listener
		// throw.
		input_SpinnerWithText._spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				Map<String, String> ht = (Map<String, String>) parent.getItemAtPosition(position);
				selectedValue = ht.get(valuekey).toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return selectedValue;
	}

	public void setText(String msg) {
		_textView.setText(msg);
	}

	public void setText(CharSequence msg) {
		_textView.setText(msg);
	}

	public String getText() {
		// A selected item is required. Only characters that change when cast to byte and back are
		// kept, so code points 0–127 and U+FF80–U+FFFF are dropped. For "abé", only é survives:
		// 0xE9 becomes byte -23, then char 0xFFE9, which differs from the original.
		char[] chars = _spinner.getSelectedItem().toString().toCharArray();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < chars.length; i++){
			char c = (char)(byte)chars[i];
			if(c != chars[i]){
				sb.append(chars[i]);
			}
		}
		return sb.toString();
	}

	public String getSelectedCode(String valuekey) {
		String s_code = "";
		int itemPosition = _spinner.getSelectedItemPosition();
		// Position -1 means nothing is selected and gives an empty string. Otherwise
		// bindDataToSpinner must already have set spinnerData on this row, and the map must
		// contain valuekey.
		if(itemPosition > -1){
			Map<String, String> map = spinnerData.get(itemPosition);
			s_code = map.get(valuekey).toString();
		}
		return s_code;
	}
}
