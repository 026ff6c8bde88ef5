/*
 * Lets the user edit a remark of at most maxLength characters and returns it to the caller as an
 * activity result. initViews fills the title and the editor from the "title" and "remark" intent
 * extras. The TextWatcher keeps the text within maxLength and updates the remaining-count tip as
 * the user types. Pressing OK trims the text, returns it under the "remark" extra with RESULT_OK
 * and closes. The back button only hides the keyboard before the base class handles the click.
 */
package com.zalvivel.lfys.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;

public class InputRemarkActivity extends NavigationActivity {
    @ViewInject(R.id.edit_remark)
    private EditText editRemark;
    @ViewInject(R.id.tv_tip)
    private TextView tvTip;
    @ViewInject(R.id.btn_ok)
    private Button btnOk;

    /**
     * Upper limit on remark length, used by the watcher and by the initial tip in initViews.
     */
    public int maxLength = 140;

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // setText fires this callback again, so text that is too long is cut back one trailing
            // character per nested call until it fits, e.g. 142 → 141 → 140.
            if (s.length() > maxLength) {
                editRemark.setText(s.subSequence(0, s.length() - 1));
                editRemark.setSelection(editRemark.length());
            }

            // The outer call still sees the text that was too long, so the result is clamped at
            // zero: with 141 characters, 140 - 141 = -1 is shown as 0.
            int remaining = maxLength - s.length() >= 0 ? maxLength - s.length() : 0;

            tvTip.setText("还可以输入" + remaining + "个字");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_remark);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initTopNavigationBar();

        btnOk.setOnClickListener(this);

        // Registered before setText below, so the initial remark also goes through the length
        // check.
        editRemark.addTextChangedListener(watcher);

        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText(getIntent().getStringExtra("title"));

        String remark = getIntent().getStringExtra("remark");
        editRemark.setText(remark);
        editRemark.setSelection(remark.length());

        tvTip.setText("还可以输入" + (maxLength - remark.length()) + "个字");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_topbar_back:
                hideKeyboard();
                break;
            case R.id.btn_ok:
                returnResult();
                break;
        }
    }

    protected void returnResult() {
        intent = new Intent();
        // trim() drops leading and trailing whitespace, so a remark of only spaces comes back as
        // "".
        intent.putExtra("remark", editRemark.getText().toString().trim());
        setResult(RESULT_OK, intent);
        hideKeyboard();
        finish();
    }

    private void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
            inputMgr.hideSoftInputFromWindow(editRemark.getWindowToken(), 0);
        }
    }
}
