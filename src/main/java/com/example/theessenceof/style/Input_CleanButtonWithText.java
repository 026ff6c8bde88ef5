/*
 * Composite input row that inflates a label, an EditText and a clear button into this
 * LinearLayout. It pads the field so its text starts past the label's measured width. The clear
 * button is shown only while the field holds text and has focus: the text watcher and the focus
 * listener both drive hideBtn and showBtn, and clicking the button empties the field, which fires
 * the watcher again. Setters forward either to the label (setText) or to the field (input text,
 * filters, input type, error, hint).
 */
package com.example.theessenceof.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.theessenceof.R.styleable;
import com.zalvivel.lfys.R;

public class Input_CleanButtonWithText extends LinearLayout implements EdtInterface,View.OnFocusChangeListener{
	ImageButton ib;
	public EditText _editText;
	TextView tv;

	
	public Input_CleanButtonWithText(Context context) {
		super(context);
	}

	public Input_CleanButtonWithText(Context context, AttributeSet attrs) {
		super(context,attrs);
		// This must run before the findViewById calls, because attaching the inflated layout to
		// this view is what makes its children findable.
		LayoutInflater.from(context).inflate(R.layout.activity_bill_new, this,true);
		ib = (ImageButton) findViewById(R.id.bill_new_end_time);
		_editText = (EditText) findViewById(R.id.bill_new_supplier_name);
		tv = (TextView) findViewById(R.id.bill_new_end_time_text);
		TypedArray a = context.obtainStyledAttributes(attrs,styleable.Input_CleanButtonWithText); 
		CharSequence s =a.getText(styleable.Input_CleanButtonWithText_text);
		if(s != null)
		{  
			tv.setText(s);
		}
		// An UNSPECIFIED spec lets the label report its natural width, so a label measuring 120 px
		// gives the field 120 px of left padding.
		int w = View.MeasureSpec.makeMeasureSpec(0,  
				View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0,  
				View.MeasureSpec.UNSPECIFIED); 
		tv.measure(w, h);  
		int width = tv.getMeasuredWidth();
		tv.setPadding(10, 12, 0, 0);
		_editText.setPadding(width, 0, 0, 0);
		ib.setPadding(0, 0, 0, 0);
		// The attribute array is released here and must not be read after this point.
		a.recycle();
		init();
	}

	public void init(){
		// tw is already assigned here, because field initializers run right after super() and
		// before the rest of the constructor body.
		_editText.addTextChangedListener(tw);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {   
				hideBtn();
				_editText.setText("");
			}
		});
		_editText.setOnFocusChangeListener(this);
	}

	TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s.length() == 0){
				hideBtn();
			}else {
				showBtn();
			}

		}
	};

	public void setText(String msg) {
		tv.setText(msg);
	}

	public void setText(CharSequence msg) {
		tv.setText(msg);
	}

	public Editable getText() {
		return  _editText.getText();
	}
	
	public String getInputText() {
		return  _editText.getText().toString();
	}

	public void setTextMaxLength(int MaxLength)  
	{  
		// This replaces every filter already on the field, so only the length limit remains.
		InputFilter[] filters = {new InputFilter.LengthFilter(MaxLength)};  
		_editText.setFilters(filters);
	}


	public void setTextInputTypeNumber() {
		_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
	} 

	public void setTextInputTypeClass(){
		_editText.setInputType(InputType.TYPE_NULL);
	}
	
	public void setErrorMessage(String msg){
		_editText.setError(msg, null);
	}

	public void setTextPassWord(){
		_editText.setInputType(InputType.TYPE_CLASS_TEXT|	InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	public void setTextFocusable(){
		_editText.setFocusable(false);
	}
 
	public void setInputText(String msg) {
		_editText.setText(msg);
	}

	public void setSelection(int index) {
		_editText.setSelection(index);
	}
//	设置文本提示
	public void setInputHint(CharSequence hint) {
		_editText.setHint(hint);
	}

	public void hideBtn() {
		// isShown is also false when an ancestor is hidden, and in that case the button is left as
		// it is.
		if(ib.isShown()){
			ib.setVisibility(View.GONE);
		}
	}

	public void showBtn() {
		if(!ib.isShown()){
			ib.setBackgroundResource(R.drawable.bg_num);
		}
		ib.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// If the field gains focus with empty text, the button stays unchanged; losing focus
		// always hides it, even when text is present.
		if(_editText.hasFocus()){
			if("".equals(_editText.getText().toString())){
				
			}else {
				showBtn();
			}
		}else{
			
			hideBtn();
		}
	}

	
}
