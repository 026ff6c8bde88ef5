/*
 * Button that vertically centers its top (or else bottom) compound drawable and its text as one
 * block. It does this by recomputing equal top and bottom padding every time it draws.
 */
package com.zalvivel.lfys.view.circleimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableCenterTopButton extends Button {
    public DrawableCenterTopButton(Context context) {
        super(context);
    }

    public DrawableCenterTopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTopButton(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable[] drawables = getCompoundDrawables();
        if (null != drawables) {
            // Compound drawables come as left, top, right, bottom, so index 1 is top and index 3
            // is bottom, which is used when top is missing.
            Drawable drawableTop = drawables[1];
            if (drawableTop == null) {
                drawableTop = drawables[3];
            }
            if (drawableTop == null) // 如果top和bottom的drawable都没有则返回
                return;
            Paint textPaint = getPaint();
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float textHeight = fm.bottom - fm.top + fm.leading;
            float contentHeight = textHeight + drawableTop.getIntrinsicHeight()
                    + getCompoundDrawablePadding();
            // The padding is half the height left over after the content, e.g. a height of 100 and
            // content of 60 give 20 above and 20 below.
            int top = (int) (getHeight() / 2 - contentHeight / 2);
            setPadding(0, top, 0, top);
        }
    }
}
