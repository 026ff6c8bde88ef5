/*
 * Shows a layout holding a custom input field with a clear button, and limits that field to
 * numeric input of at most 23 characters.
 */
package com.example.theessenceof;

import android.app.Activity;
import android.os.Bundle;

import com.example.theessenceof.style.Input_CleanButtonWithText;
import com.zalvivel.lfys.R;

public class CeShiActivity extends Activity {
	Input_CleanButtonWithText card;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_404);
		card=(Input_CleanButtonWithText) this.findViewById(R.id.card);
		card.setTextInputTypeNumber();
		card.setTextMaxLength(23);
		
	}
	

}
