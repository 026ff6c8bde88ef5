/*
 * A keypad screen for typing an amount to collect. Digit buttons append their label, the delete
 * button drops the last character, and OK passes the amount as the "money" extra to
 * ChoosePayWayActivity. Event-bus subscriptions let a ClearMoneyEvent empty the amount and close
 * the screen. A MenuEvent aimed at another screen closes this one together with the screens opened
 * after it.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.event.ClearMoneyEvent;
import com.zalvivel.lfys.event.MenuEvent;
import com.zalvivel.lfys.util.Global;
import com.zalvivel.lfys.util.MoneyTextWatcher;
import com.zalvivel.lfys.util.ScreenManager;

import org.greenrobot.eventbus.Subscribe;

/**
 * 手动收款Activity
 */
public class ReceivableActivity extends BaseActivity {

    @ViewInject(R.id.edit_money)
    private EditText editMoney;

    @Override
    protected void initViews() {
        super.initViews();
        initEventBus();
        setTitleText(R.string.manual_receivables);

        // The watcher sees every change to the field, including keypad appends and setText calls,
        // not only typing.
        MoneyTextWatcher watcher = new MoneyTextWatcher(context, editMoney);
        editMoney.addTextChangedListener(watcher);
    }

    /**
     * 清空金额并关闭
     *
     * @param event ClearMoneyEvent
     */
    @Subscribe
    public void clearMoney(ClearMoneyEvent event) {
        editMoney.setText("");
        finish();
    }

    /**
     * 选择了菜单栏目
     *
     * @param event MenuEvent
     */
    @Subscribe
    public void menuSelected(MenuEvent event) {
        // event.target names the screen the menu is switching to. When it is this class the event
        // is ignored and the screen stays open.
        if (!this.getClass().equals(event.target)) {
            //把打开的子activity，除了当前Activity全部关闭
            ScreenManager.getInstance().popAfterActivity(this.getClass());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String moneyStr = editMoney.getText().toString();
        switch (v.getId()) {
            case R.id.btn_close:
                break;
            case R.id.btn_ok:
                // An empty amount, or one that parses to zero or less such as "0.00", shows a
                // toast and keeps the screen open.
                if (TextUtils.isEmpty(moneyStr) || Double.parseDouble(moneyStr) <= 0) {
                    Global.showToast(getString(R.string.please_input_money));
                    return;
                }
                // Returns without a message when Global.getRule("1") is false, even for a valid
                // amount.
                if (!Global.getRule("1")) {
                    return;
                }
                Intent intent = new Intent(context, ChoosePayWayActivity.class);
                intent.putExtra("money", moneyStr);
                startActivity(intent);
                break;
            case R.id.btn_del:
                if (!TextUtils.isEmpty(moneyStr)) {
                    String money = editMoney.getText().toString();
                    // Removes the last character, so "12.5" becomes "12.".
                    money = money.substring(0, moneyStr.length() - 1);
                    editMoney.setText(money);
                }
                break;
            default:
                // Any other clicked view is treated as a keypad button, and its label is appended
                // to the amount.
                Button btn = (Button) v;
                editMoney.append(btn.getText());
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_receivable;
    }
}
