// Stand-in for the scanner module's CaptureActivity (camera barcode/QR scanner screen). There is
// no camera here: the code the camera would read is typed into a field (content description
// "scan_code"). "确定" returns result 100 with the String extra "code"; Back or "关闭" returns 102.
// The views are built in code (no resources).
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    private static final int RESULT_CODE_SCANNED = 100;
    private static final int RESULT_CODE_CLOSED = 102;

    private EditText editCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whatever ends the screen without a code (Back, "关闭") answers "closed".
        setResult(RESULT_CODE_CLOSED);

        int pad = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("扫一扫");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView hint = new TextView(this);
        hint.setText("请输入条码/二维码内容");
        hint.setPadding(0, pad, 0, dp(8));
        root.addView(hint);

        editCode = new EditText(this);
        editCode.setContentDescription("scan_code");
        editCode.setSingleLine(true);
        editCode.setInputType(InputType.TYPE_CLASS_TEXT);
        editCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirm();
                    return true;
                }
                return false;
            }
        });
        root.addView(editCode, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);

        Button btnClose = new Button(this);
        btnClose.setText("关闭");
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CODE_CLOSED);
                finish();
            }
        });
        buttons.addView(btnClose, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        Button btnOk = new Button(this);
        btnOk.setText("确定");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        buttons.addView(btnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** Like a camera read, only a non-empty code ends the screen. */
    private void confirm() {
        String code = editCode.getText().toString().trim();
        if (code.length() == 0) {
            editCode.setError("请输入条码");
            return;
        }
        Intent data = new Intent();
        data.putExtra("code", code);
        setResult(RESULT_CODE_SCANNED, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CODE_CLOSED);
        super.onBackPressed();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
