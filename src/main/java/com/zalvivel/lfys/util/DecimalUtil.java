/*
 * Rounds a money string half-up to two places, for example "2.345" gives "2.35". Null or
 * non-numeric input throws.
 */
package com.zalvivel.lfys.util;

import java.math.BigDecimal;

/**
 * 金额小数处理
 */
public class DecimalUtil {

    /**
     * 保留两位小数(四舍五入),如"12."→"12.00"
     */
    public static String twoDecimal(String money) {
        return new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
