/*
 * Shows a dialog anchored to the bottom of the window whose content, inflated from a layout
 * resource, fills the width and wraps its height.
 */
package com.zalvivel.lfys.view.circleimageview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class ActionSheet extends Dialog {
    private Context context;

    public ActionSheet(Context context, int theme) {
        super(context, theme);
        getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        // The cast means the context must be an Activity; any other Context throws
        // ClassCastException here.
        this.setOwnerActivity((Activity) context);
        this.context = context;
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        super.setContentView(
                View.inflate(context, layoutResID, null),
                params);
    }
}
