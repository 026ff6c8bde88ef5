/*
 * Sets up a form with a card-number field, an ID field and a gender spinner, and keeps the card
 * number grouped while the user types. The TextWatcher records the text length and cursor position
 * before each change. After the change it reformats the text with StringUtil.formatCardNum, writes
 * it back and places the cursor again. The watcher reads card._editText, so it may only be
 * attached after card is found in onCreate.
 */
package com.example.theessenceof;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Window;

import com.example.theessenceof.style.Input_CleanButtonWithText;
import com.example.theessenceof.style.Input_IDcardWithText;
import com.example.theessenceof.style.Input_SpinnerWithText;
import com.example.theessenceof.util.SpinnerData;
import com.example.theessenceof.util.StringUtil;
import com.zalvivel.lfys.R;

import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
	
	Input_CleanButtonWithText card;
	Input_IDcardWithText sid;
	Input_SpinnerWithText spinner;
	List<Map<String, String>> listData_sex_spiner = null;
	
	public TextWatcher tw = new TextWatcher() {
		
		// length and location carry the state from beforeTextChanged to afterTextChanged of the
		// same edit.
		int  length=0;
		int location=0;
		

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			//这里要获取之前的字符长度否则无法获取,光标位置
			
			
			length=s.length();//获取改变之前的字符串的长度
			
			location=card._editText.getSelectionStart();
			
		}
		

		@Override
		public void afterTextChanged(Editable s) {
			

			
			if(s.length()==0){
				
				card.hideBtn();
			}else {
				card.showBtn();
			}
			
			System.out.println("AQQQQQQQQQQQQQQQQQQQQ");
			
			String formated=StringUtil.formatCardNum(s.toString());
			

			
			

          // Text grew and is not yet formatted. If setInputText fires this watcher again, the text
          // then equals its formatted form, so this branch is skipped on that pass. The cursor
          // goes to location + 1 when the edit was at the end or at position 5, 10, 15 or 20,
          // otherwise to location.
          if(s.length()>length&&!s.toString().equals(formated)){
			
        	 
				MainActivity.this.card.setInputText(formated);
				
				Editable etable = MainActivity.this.card.getText(); 
				
				
				
				if(s.length()==location||location==5||location==10
						||location==15||location==20){
					
					Selection.setSelection(etable, location + 1);

				}else{
					
					Selection.setSelection(etable, location);
					

					
				}
				
				
			} 
			
			
            // Text shrank and differs from the trimmed formatted form, which is written back. The
            // cursor stays at location while the text is longer than location and location is not
            // 5, 10, 15 or 20; otherwise it moves back one.
            if(s.length()<length&&!s.toString().equals(formated.trim())){
            	
            	
				MainActivity.this.card.setInputText(formated.trim());
				
				Editable etable = MainActivity.this.card.getText(); 
				
				
				
				if(etable.length()>location&&location!=5&&location!=10
						&&location!=15&&location!=20){
					
					Selection.setSelection(etable,location);
                

				}else{
					
					Selection.setSelection(etable, location-1);
					

					
				}
				
				
				
				
			} 
            
            
          // For example, with the text already formatted after a deletion and the cursor at 6, the
          // cursor is set to 4. Only 6, 11, 16 and 21 trigger this.
          if(s.length()<length&&s.toString().equals(formated.trim())){//删除后光标落在分隔处时向前调整
        	  
        	
        	  if(s.length()>=location){
        		  
        		 
        		  
        		  	Editable etable = MainActivity.this.card.getText(); 
        		  	
        		  	
					if(location==6||location==11||location==16
							||location==21){
						
						Selection.setSelection(etable,location - 2);
		                
						
					}
			
        	  }
        	  
        	  
          }

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_404);
		
		card=(Input_CleanButtonWithText) this.findViewById(R.id.card);
		
		 card._editText.addTextChangedListener(tw);
		 
		sid=(Input_IDcardWithText) this.findViewById(R.id.sid);
		spinner=(Input_SpinnerWithText) this.findViewById(R.id.spinner);
		
		
		card.setTextInputTypeNumber();
		
		// Allows 23 characters in total.
		card.setTextMaxLength(22+1);
		
		sid.setTextMaxLength(18);
		
		
		bindSpinner();
		
	}
	
	// 绑定性别下拉数据
	public void bindSpinner(){

		// The data is bound under the key "sex" and read back with the same key, so the two keys
		// must match.
		listData_sex_spiner = new SpinnerData().getSpinerData_sex();
		
		spinner.bindDataToSpinner(spinner, listData_sex_spiner, "sex");
		
		String str=spinner.getDataToSpinner(spinner, "sex");
		
		System.out.println("str="+str);
	}

}
