/*
 * Activity that only sets the member item list layout; its initViews does nothing.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;

import com.zalvivel.lfys.R;

public class MemberItemListActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_item_list);
	}

	@Override
	public void initViews() {
		
	}
	
	
}
