/*
 * Edits one short text value of up to 16 characters, kept in the app's string store under a key
 * passed as the "INTENT_SP" extra. initViews loads the current value for that key into the editor.
 * The TextWatcher enforces the limit and shows how many characters remain. On OK, returnResult
 * writes the trimmed text back under the same key, sets an empty RESULT_OK intent and posts an
 * AllianceEditEvent on the default EventBus. The edited value travels through the store, not the
 * intent.
 */
package com.zalvivel.lfys.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;

import org.greenrobot.eventbus.EventBus;

public class InputTextActivity extends NavigationActivity {
    @ViewInject(R.id.edit_text)
    private EditText editText;
    @ViewInject(R.id.tv_tip)
    private TextView tvTip;
    @ViewInject(R.id.btn_ok)
    private Button btnOk;

    public int maxLength = 16;

    /**
     * Store key for the edited value; when it is null or empty, returnResult saves nothing.
     */
    private String sp;

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // setText fires this callback again, so each nested call cuts one trailing character
            // until the length is at most 16.
            if (s.length() > maxLength) {
                editText.setText(s.subSequence(0, s.length() - 1));
                editText.setSelection(editText.length());
            }

            // The outer call still holds the text that was too long (17 characters gives -1), so
            // the count is clamped to 0.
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
        setContentView(R.layout.activity_input_text);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        initTopNavigationBar();

        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("设置抬头");

        btnOk.setOnClickListener(this);

        editText.addTextChangedListener(watcher);

        sp = getIntent().getStringExtra("INTENT_SP");

        // A missing key falls back to "", which gives an empty editor and a tip of 16.
        String remark = sputil.getString(sp, "");
        editText.setText(remark);
        editText.setSelection(remark.length());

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
        if (!TextUtils.isEmpty(sp)) {
            sputil.putString(sp, editText.getText().toString().trim());
        }

        intent = new Intent();
        setResult(RESULT_OK, intent);
        hideKeyboard();
        // Posted after the store write above, so subscribers that read the key see the new value.
        EventBus.getDefault().post(new AllianceEditEvent());
        finish();
    }

    /**
     * Carries no data; it only signals that the stored value changed.
     */
    public class AllianceEditEvent {

    }

    private void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
            inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
