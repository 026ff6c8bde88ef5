/*
 * Shows a message dialog whose OK button counts down from three and then closes the dialog on its
 * own. showDialog builds a fresh CountDownTimer each time and starts it after show(). The
 * overridden dismiss cancels that timer, so closing by the button, by the timer or by any other
 * dismiss stops further ticks.
 */
package com.zalvivel.lfys.util;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvivel.lfys.R;

/**
 * 提示对话框, 倒计时结束后自动关闭, 也可点"确定"关闭。
 */
public class CountBackDialog extends Dialog {

    /** 倒计时秒数 */
    private static final int SECONDS = 3;

    private TextView tvMsg;
    private Button btnOk;
    private CountDownTimer timer;

    public CountBackDialog(Context context) {
        super(context, R.style.CustomAlertDialog);
        setContentView(R.layout.dialog_count_back);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }

    /**
     * 显示对话框并开始倒计时
     */
    public void showDialog() {
        // Cancels the previous countdown so that calling showDialog again does not leave two
        // timers updating the button.
        if (timer != null) {
            timer.cancel();
        }
        btnOk.setText("确定(" + SECONDS + ")");
        timer = new CountDownTimer(SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds, for example 2995 ms shows 3 and
                // 1990 ms shows 2.
                btnOk.setText("确定(" + ((millisUntilFinished + 999) / 1000) + ")");
            }

            @Override
            public void onFinish() {
                if (isShowing()) {
                    dismiss();
                }
            }
        };
        show();
        timer.start();
    }

    @Override
    public void dismiss() {
        if (timer != null) {
            timer.cancel();
        }
        super.dismiss();
    }
}
