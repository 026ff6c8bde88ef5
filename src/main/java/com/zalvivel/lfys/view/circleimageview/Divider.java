/*
 * Wraps the divider_gray layout in a RelativeLayout so code can add a divider as a plain view, as
 * ActionSheetDialog does after each row.
 */
package com.zalvivel.lfys.view.circleimageview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zalvivel.lfys.R;

/**
 * A gray divider line.
 */
public class Divider extends RelativeLayout {
    public Divider(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.divider_gray, this);
    }

}
