/*
 * Shows the strings from the "selections" extra as a list, with the row at "selectedIndex"
 * checked, and reports the checked row's position back under "selectedIndex" with RESULT_OK. The
 * OK button, the back key, or a click from a view with id btn_topbar_back all end the screen
 * through returnResult.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.SingleSelectionListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectionActivity extends NavigationActivity implements View.OnClickListener {

	@ViewInject(R.id.btn_ok)
	private Button btnOk;
	@ViewInject(R.id.lv_single_selection)
	private ListView lvSingleSelection;

	private List<String> datas;
	private SingleSelectionListViewAdapter adapter;

	public String topBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_selection);
		// Injection must come before initViews, which uses btnOk and lvSingleSelection.
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		// 隐藏
		btnTopbarSearch.setVisibility(View.GONE);
		btnTopbarBill.setVisibility(View.GONE);
		tvTopbarTitle.setVisibility(View.VISIBLE);

		// intent_extras
		String topBarTitle = this.getIntent().getStringExtra("topBarTitle");
		tvTopbarTitle.setText(topBarTitle);

		btnOk.setOnClickListener(this);
		// intent_extras
		ArrayList<String> selections = this.getIntent()
				.getStringArrayListExtra("selections");
		// When the caller passes no index, the default of -1 is used.
		int selectedIndex = this.getIntent().getIntExtra("selectedIndex", -1);

		datas = selections;
		adapter = new SingleSelectionListViewAdapter(this, datas);

		lvSingleSelection.setAdapter(adapter);
		// The size check skips setItemChecked when the list has no entries.
		if (datas.size() > 0) {
			lvSingleSelection.setItemChecked(selectedIndex, true);
		}

		lvSingleSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
		case R.id.btn_topbar_back:
			// 返回所选位置
			returnResult();
			break;

		default:
			break;
		}
	}

	/**
	 * 接管返回键，返回结果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set and finish called before the superclass handles the key, so Back
		// returns RESULT_OK with a selection rather than a cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void returnResult() {
		// 返回选中项的位置
		Intent intent = new Intent();
		// getCheckedItemPosition gives -1 when no row is checked, so callers must handle a
		// selectedIndex of -1.
		intent.putExtra("selectedIndex", lvSingleSelection.getCheckedItemPosition());
		// 设置返回数据
		setResult(RESULT_OK, intent);
		// 关闭Activity
		finish();
	}
}
