/*
 * Restricts an EditText to a money amount while the user types. onTextChanged rewrites the field
 * when the input is a lone ".", starts with a redundant zero, has more than two decimals, or
 * exceeds a maximum. Each rewrite calls setText and then setSelection to put the cursor back at
 * the end of the kept text. The other two callbacks do nothing.
 */
package com.zalvivel.lfys.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zalvivel.lfys.activity.BaseActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * des:EditText卡片充值价格输入控件监听
 */
public class MoneyTextWatcher implements TextWatcher {

    private EditText editText;
    private BaseActivity context;

    /**
     * Upper bound for the rounded input; the two-argument constructor keeps this 1000000 default.
     */
    private double maxMoney=1000000;

    //默认最大是1000000
    public MoneyTextWatcher(BaseActivity context, EditText editText) {
        this.editText = editText;
        this.context = context;
    }

    public MoneyTextWatcher(BaseActivity context, EditText editText, double maxMoney) {
        this.editText = editText;
        this.maxMoney=maxMoney;
        this.context = context;
    }

    /**
     * 输入前
     * @param s     输入前的文字
     * @param star  输入前的开始位置
     * @param count 输入前被替换掉的字符串长度
     * @param after 输入后的字符串长度
     */
    @Override
    public void beforeTextChanged(CharSequence s, int star, int count, int after) {

    }

    /**
     * 输入中
     * @param s 输入后的文字
     * @param star  输入后的开始位置
     * @param before    输入前被替换掉的字符串长度
     * @param count 输入后的字符串长度
     */
    @Override
    public void onTextChanged(CharSequence s, int star, int before, int count) {

        //是否长度是0
        if(s.length()==0){
            return;
        }

        //如果第一个输入数据是 . 输入后将其替换成 0.
        if (s.toString().equals(".")) {
            // s is reassigned as well, so the later parse sees "0." rather than "."; selection 2
            // places the cursor after the dot.
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(2);
        }

        //第一个是零之后不能跟数字
        if (s.toString().startsWith("0") && s.length()>=2 && !s.toString().contains(".")) {
            // Applies only without a dot, so "05" becomes "5" while "0.5" is kept.
            editText.setText(s.toString().substring(1));
            editText.setSelection(editText.length());
        }
        if (s.toString().contains(".")) {
            //获取 . 符号的位置
            int start = s.toString().indexOf(".");
            //获取 . 符号后面字符串的长度
            CharSequence decimals = s.subSequence(start + 1, s.length());
            //统计 . 号后的位数
            //如果超过两位则不让编辑
            if (decimals.length() > 2) {
                // Keeps the dot plus two digits, e.g. "12.345" has its dot at index 2 and is cut
                // before index 5, giving "12.34".
                editText.setText(s.subSequence(0, start + 3));
                //设置之后起始位置会变成0需要重新设置
                editText.setSelection(start + 3);
            }
        }
        //如果大于了最大值，立即取消
        String valueStr = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(s.toString()));
        double value = Double.parseDouble(valueStr);
        if(value>maxMoney){
            // Drops the count characters just entered; e.g. typing 0 after "1000000" gives
            // "10000000" with count 1, and the field returns to "1000000".
            editText.setText(s.subSequence(0,s.length()-count));
            editText.setSelection(s.length()-count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
