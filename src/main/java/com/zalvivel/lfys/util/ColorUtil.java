package com.zalvivel.lfys.util;

import android.content.Context;

/**
 * 颜色工具
 */
public class ColorUtil {

    /**
     * 把颜色资源转成 "#RRGGBB", 用于 Html 的 font color
     */
    @SuppressWarnings("deprecation")
    public static String changeColor(int colorRes, Context context) {
        int color = context.getResources().getColor(colorRes);
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
