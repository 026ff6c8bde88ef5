/*
 * Date input row built the same way as the clean-button row: it inflates a label, a DateWidget
 * field and a clear button, and reads the label text from the Input_CleanButtonWithText
 * attributes. No text watcher is attached, so the clear button changes only with focus. It is
 * shown when the field gains focus holding text and hidden on blur. The field's background
 * switches between the focused and normal date colors at the same moments.
 */
package com.example.theessenceof.style;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.theessenceof.R.styleable;
import com.zalvivel.lfys.R;

public class Input_DateWithText extends LinearLayout implements EdtInterface{
	
	ImageButton ib;
	DateWidget et;
	TextView tv;

	public Input_DateWithText(Context context) {
		super(context);
	}

	public Input_DateWithText(Context context, AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.activity_bottom, this,true);
		ib = (ImageButton) findViewById(R.id.bill_new_end_time);
		et = (DateWidget) findViewById(R.id.bill_new_supplier_name);
		tv = (TextView) findViewById(R.id.bill_new_end_time_text);
		TypedArray a = context.obtainStyledAttributes(attrs,styleable.Input_CleanButtonWithText); 
		CharSequence s =a.getText(styleable.Input_CleanButtonWithText_text);
		if(s != null)
		{  
			tv.setText(s);
		}
		int w = View.MeasureSpec.makeMeasureSpec(0,  
				View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0,  
				View.MeasureSpec.UNSPECIFIED); 
		tv.measure(w, h);  
		int width = tv.getMeasuredWidth();
		// A label measuring 100 px leaves 120 px of left padding on the field, and the button
		// keeps 20 px on its right.
		et.setPadding(width+20, 0, 0, 0);
		ib.setPadding(0, 0, 20, 0);
		a.recycle();
		init();
	}
	
	public void setText(String msg) {
		tv.setText(msg);
	}

	public void setText(CharSequence msg) {
		tv.setText(msg);
	}
	
	public void setInputText(String msg) {
		et.setText(msg);
	}
	
	public void setInputText(StringBuilder s) {
		et.setText(s);
	}

	public String getInputText() {
		return  et.getText().toString();
	}

	public void setErrorMessage(String msg){
		et.setError(msg, null);
	}



	@Override
	public void hideBtn() {
		if(ib.isShown()){
			ib.setVisibility(View.GONE);
		}
	}
	@Override
	public void showBtn() {
		if(!ib.isShown()){
			ib.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Called from the attribute constructor once the views have been looked up.
	 */
	private void init() {
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {   
				// The button is hidden explicitly because no watcher is attached here, so clearing
				// the text alone would leave it visible.
				hideBtn();
				et.setText("");
			}
		});
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@SuppressLint({ "ResourceAsColor", "ResourceAsColor" })
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This reads the field's own focus instead of the hasFocus argument; both describe
				// et, because the listener is set only on et.
				if(et.hasFocus()){
					et.setBackgroundColor(getResources().getColor(R.color.essence_date_focused));
					if("".equals(et.getText().toString())){
						
					}else {
						showBtn();
					}
				}else{
					et.setBackgroundColor(getResources().getColor(R.color.essence_date_normal));
					hideBtn();
				} 
			}
		});
	}

}
