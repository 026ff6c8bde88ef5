package com.zalvivel.lfys.view.circleimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 设置项右边的开关
 */
public class UISwitchButton extends Switch {

    public UISwitchButton(Context context) {
        super(context);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
