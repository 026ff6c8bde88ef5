/*
 * EditText that draws a green hairline along its bottom edge after its normal drawing; only the
 * XML constructor exists, so it is created from layouts.
 */
package com.zalvivel.lfys.view.circleimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText
{

    
    private Paint mPaint;
    
    public LineEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#3abb24"));
    }
    
    @Override
    public void onDraw (Canvas canvas)
    {
        super.onDraw(canvas);
        // The line sits at height minus one so it falls on the view's last pixel row instead of
        // outside it.
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
    }

}
