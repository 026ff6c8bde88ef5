/*
 * Shows one text field and hands its contents back to the caller as the INTENT_RESULT extra with
 * RESULT_OK when OK is pressed. An incoming INTENT_RESULT extra becomes the starting text. The
 * INTENT_TYPE extra switches between free remarks and two number-only modes, payment code and
 * order number, each capped at 32 characters.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;

public class InputRemarksActivity extends BaseActivity {

    @ViewInject(R.id.edittext)
    private EditText editText;

    /**
     * These are the values of the INTENT_TYPE extra. A missing extra or any value other than
     * TYPE_PAY or TYPE_ORDER_SEARCH keeps the remarks layout, with no input type or length limit
     * set here.
     */
    public static final int TYPE_DEFAULT = 0x00;
    //手动输入付款码
    public static final int TYPE_PAY = 0x01;
    //快速查询订单搜索
    public static final int TYPE_ORDER_SEARCH = 0x02;

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(R.string.add_order_remarks);
        /**
         * 获取Intent传入的remarks
         * 并设置
         */
        String remarks = getIntent().getStringExtra("INTENT_RESULT");
        if (!TextUtils.isEmpty(remarks)) {
            editText.setText(remarks);
            // Puts the cursor after the prefilled text so that typing continues from its end.
            editText.setSelection(remarks.length());
        }
        // One 32-character length filter, shared by both numeric modes; the remarks mode leaves
        // the field's filters as they are.
        final InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(32);

        switch (getIntent().getIntExtra("INTENT_TYPE", TYPE_DEFAULT)) {
            case TYPE_PAY:
                setTitleText("手动收款-输入付款码");
                editText.setHint("请输入付款码");
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setFilters(filters);
                break;
            case TYPE_ORDER_SEARCH:
                setTitleText("快速查询-输入订单号");
                editText.setHint("请输入订单号");
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setFilters(filters);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_ok) {
            /**
             * 把输入的字符串返回
             * 并使用INTENT_RESULT key值
             * setResult
             * 并关闭本Activity
             */
            Intent intent = new Intent();
            // The result always goes back under INTENT_RESULT, whatever INTENT_TYPE was, so
            // callers tell the modes apart by their own request.
            intent.putExtra("INTENT_RESULT", editText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_input_remarks;
    }
}
