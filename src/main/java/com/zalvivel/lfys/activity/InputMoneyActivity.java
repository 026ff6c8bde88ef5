/*
 * Lets the user type an amount and returns it to the caller as a formatted "money" extra with
 * RESULT_OK. initViews reads the "title", "money", "maxMoney" and "needMoney" extras to set the
 * title, an upper limit and the prefilled text. The OK button calls returnResult, which enforces
 * the limit and formats the value before finishing.
 */
package com.zalvivel.lfys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.util.MoneyTextWatcher;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.LineEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class InputMoneyActivity extends NavigationActivity {

    @ViewInject(R.id.edit_money)
    private LineEditText editMoney;
    @ViewInject(R.id.btn_ok)
    private Button btnOk;

    /**
     * Zero means no limit, because returnResult checks the limit only when it is greater than 0.
     */
    private double maxMoney = 0;
    /**
     * Used as the prefill when the "money" extra is missing or not positive; a missing extra
     * leaves it null, which TextUtils.isEmpty treats as empty.
     */
    private String needMoney = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_input_money);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initTopNavigationBar();
        btnOk.setOnClickListener(this);
        editMoney.addTextChangedListener(new MoneyTextWatcher(this,editMoney));
        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText(getIntent().getStringExtra("title"));
        String money = getIntent().getStringExtra("money");
        String maxMoneyExtra = getIntent().getStringExtra("maxMoney");
        needMoney = getIntent().getStringExtra("needMoney");
        if (!TextUtils.isEmpty(maxMoneyExtra)) {
            maxMoney = Double.parseDouble(maxMoneyExtra);
            // The double is concatenated as is, so a "maxMoney" extra of "50" shows the hint with
            // 50.0.
            editMoney.setHint("最多输入"+maxMoney+"元");
        }
        // A positive "money" extra such as "12.5" is prefilled as given. Otherwise needMoney is
        // used, or "0" when that is empty. In both cases the cursor goes to the end of the text.
        double moneyValue = TextUtils.isEmpty(money) ? 0 : Double.parseDouble(money);
        if (!TextUtils.isEmpty(money) && moneyValue > 0) {
            editMoney.setText(money);
            editMoney.setSelection(money.length());
        } else {
            String prefill = TextUtils.isEmpty(needMoney) ? "0" : needMoney;
            editMoney.setText(prefill);
            editMoney.setSelection(prefill.length());
        }
    }


    @Override
    public void onClick(View v) {
        // The base handler runs first; for the back button this activity also hides the keyboard.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_topbar_back:
                hideKeyboard();
                break;
            case R.id.btn_ok:// 确认按钮
                returnResult();
                break;
            default:
                break;
        }
    }


    protected void returnResult() {
        // Empty input counts as "0". With maxMoney 50 and an input of 60, the text is reset to
        // "50.0", a toast reports an insufficient member balance, and the screen stays open.
        String money = this.editMoney.getText().toString().isEmpty()?"0": editMoney.getText().toString();
        if(!money.isEmpty() && maxMoney > 0 && Double.parseDouble(money) > maxMoney){
            editMoney.setText(maxMoney+"");
            editMoney.setSelection((maxMoney+"").length());
            PromptUtil.toast(InputMoneyActivity.this,"会员余额不足");
            return;
        }
        intent = new Intent();
        // Rounds to two decimals and drops trailing zeros; no grouping separators. For example,
        // 12.50 becomes "12.5", 3.456 becomes "3.46" and 5.0 becomes "5", with a point in any locale.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        df.setGroupingUsed(false);
        intent.putExtra("money", df.format(Double.parseDouble(money)));
        setResult(Activity.RESULT_OK, intent);
        // The keyboard is hidden before finish so it does not stay on screen over the calling
        // activity.
        hideKeyboard();
        finish();
    }

    private void hideKeyboard(){
        // The service can be null, so the keyboard is hidden only when a manager is returned.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editMoney.getWindowToken(), 0);
        }
    }

}
