/*
 * Dialog for choosing the default payment method and, for one method, a default QR code option,
 * stored in SharedPreferences under SP_PAY_DEFAULT and SP_QRCODE_DEFAULT. Each RadioButton's tag
 * holds the value to store. A change is saved as soon as a button is checked, not when OK is
 * pressed. The QR group is shown when the payment value is 2. OK only notifies the optional
 * OnSetListener and dismisses.
 */
package com.zalvivel.lfys.view.circleimageview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.util.SharedPreferencesUtil;

public class PayDefaultDialog extends Dialog {

    private RadioGroup rgPayDefalut;

    private OnSetListener listener;
    private TextView tvTitle;
    private RadioGroup rgQrcode;
    private SharedPreferencesUtil spUtil;

    public PayDefaultDialog(Context context) {
        super(context, R.style.CustomAlertDialog);
        setCanceledOnTouchOutside(true);
        spUtil = new SharedPreferencesUtil(context);
        View view = View.inflate(context, R.layout.dialog_pay_default, null);
        rgPayDefalut = (RadioGroup) view.findViewById(R.id.rg_pay_default);
        rgQrcode = (RadioGroup) view.findViewById(R.id.rg_qrcode);
        int paydefalut = spUtil.getInt("SP_PAY_DEFAULT", 0);
        // setDefault runs before the change listeners are attached, so checking the stored default
        // here writes nothing back.
        setDefault(rgPayDefalut, paydefalut);

        rgPayDefalut.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) rgPayDefalut.findViewById(checkedId);
                // Tags are parsed as integers, so every RadioButton in the group needs a numeric
                // tag or this throws NumberFormatException.
                int checkedPayDafault = Integer.parseInt(radioButton.getTag().toString());
                spUtil.putInt("SP_PAY_DEFAULT", checkedPayDafault);
                if (checkedPayDafault != 2) {
                    rgQrcode.setVisibility(View.GONE);
                } else {
                    rgQrcode.setVisibility(View.VISIBLE);
                    // Here the QR listener is already attached, so checking the stored default
                    // saves that same value again.
                    setDefault(rgQrcode, spUtil.getInt("SP_QRCODE_DEFAULT", 0));
                }
            }
        });

        rgQrcode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) rgQrcode.findViewById(checkedId);
                int checkQrcodeDefault = Integer.parseInt(radioButton.getTag().toString());
                spUtil.putInt("SP_QRCODE_DEFAULT", checkQrcodeDefault);
            }
        });

        tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        view.findViewById(R.id.btn_ok)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSet();
                        }
                        dismiss();
                    }
                });
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        params.width = (int) (screenWidth * 0.75);
    }

    private void setChecked(String tag) {
    }

    /**
     * Finds the child whose tag equals def as a string. If several match, the last one wins; if
     * none match, the first child is checked. E.g. def 2 checks the child tagged "2".
     */
    private void setDefault(RadioGroup rg, int def) {
        int size = rg.getChildCount();
        int checkIndex = 0;
        for (int i = 0; i < size; i++) {
            View childView = rg.getChildAt(i);
            Object tag = childView.getTag();
            if (("" + def).equals(tag)) {
                checkIndex = i;
            }
        }
        RadioButton defaultButton = (RadioButton) rg.getChildAt(checkIndex);
        defaultButton.setChecked(true);
        // The QR group is revealed by position: it opens when the third child of the payment group
        // is checked, whatever that child's tag is.
        if (checkIndex == 2 && rg == rgPayDefalut) {
            rgQrcode.setVisibility(View.VISIBLE);
            int qrcodedefault = spUtil.getInt("SP_QRCODE_DEFAULT", 0);
            setDefault(rgQrcode, qrcodedefault);
        }
    }

    /**
     * Returns this so the setters can be chained.
     */
    public PayDefaultDialog setListener(OnSetListener listener) {
        this.listener = listener;
        return this;
    }

    public PayDefaultDialog setDialogTitle(String title) {
        if (tvTitle != null)
            tvTitle.setText(title);
        return this;
    }

    public interface OnSetListener {
        void onSet();
    }
}
