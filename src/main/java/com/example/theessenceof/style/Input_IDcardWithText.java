/*
 * Identity-card number input row that inflates a label, an EditText and a clear button, presets a
 * hint and label text, and then lets the styled text attribute replace the label. The watcher
 * shows the clear button while there is text. When the field loses focus with text in it,
 * IdCardUtil.isValidIdcard checks the text; on failure the button background is swapped and an
 * error is set on the field. Gaining focus restores the normal button background, and clicking the
 * button clears both the text and the error.
 */
package com.example.theessenceof.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.theessenceof.R.styleable;
import com.example.theessenceof.util.IdCardUtil;
import com.zalvivel.lfys.R;

public class Input_IDcardWithText extends LinearLayout implements EdtInterface ,View.OnFocusChangeListener{
	private boolean isO=true;
	ImageButton ib;
	EditText et;
	TextView tv;
	 String cardN = "";
	
	public Input_IDcardWithText(Context context) {
		super(context);
	}
	public Input_IDcardWithText(Context context, AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.activity_capture_main, this,true);
		ib = (ImageButton) findViewById(R.id.bill_new_end_time);
		et = (EditText) findViewById(R.id.bill_new_supplier_name);
		tv = (TextView) findViewById(R.id.bill_new_end_time_text);
		et.setHint("最多输入18个字符");
		tv.setText("证件号码：");
		// The hint and label set above are replaced only when the attribute holds text.
		TypedArray a = context.obtainStyledAttributes(attrs,styleable.Input_CleanButtonWithText); 
		
		//设置textview自定义文字内容
		CharSequence s =a.getText(styleable.Input_CleanButtonWithText_text);
		if(s!= null)
		{  
			tv.setText(s);
		}
		//动态计算文本框宽度，设置EditText属性
		int w = View.MeasureSpec.makeMeasureSpec(0,  
				View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0,  
				View.MeasureSpec.UNSPECIFIED); 
		tv.measure(w, h);  
		int width = tv.getMeasuredWidth();
		// Left padding equals the label's natural width, for example 140 px for a label of that
		// size.
		et.setPadding(width, 0, 0, 0);
		ib.setPadding(0, 0, 0, 0);
		a.recycle();
		init();
	}
	
	private  void init() {
		et.addTextChangedListener(tw);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {   
				hideBtn();
				et.setText("");
				// Clearing the text does not remove an error set on blur, so the error is removed
				// explicitly.
				et.setError(null);
			}
		});
		et.setOnFocusChangeListener(this);
	}


	public void setInputText(String msg) {
		et.setText(msg);
	}

	public void setTextMaxLength(int MaxLength)  
	{  
		InputFilter[] filters = {new InputFilter.LengthFilter(MaxLength)};  
		et.setFilters(filters);
	}
	public void setTextInputTypeNumber() {
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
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
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		 if(hasFocus){
			 ib.setBackgroundResource(R.drawable.bg_num);
		 }else {
			// cardN keeps the text read at the last blur; an empty field skips validation, so no
			// error is set.
			cardN=getInputText();
			if(cardN.equals("")){
				
			}else {
				  // A valid number keeps the normal background, and the log lines only record the
				  // outcome.
				  if(IdCardUtil.isValidIdcard(cardN)){
					  ib.setBackgroundResource(R.drawable.bg_num);
					  Log.i("cardN","true");
				  }else{
					  Log.i("cardN","false");
					  ib.setBackgroundResource(R.drawable.icon_coupon_platform_on);
					  setErrorMessage("身份证号码输入格式错误！");
					  System.out.println("#######################");
				  }
			}
		 }
			
	}
	
}
