/*
 * Subtracts doubles through their decimal strings, so sub(0.3, 0.1) gives 0.2 instead of
 * 0.19999999999999998.
 */
package com.zalvivel.lfys.util;

import java.math.BigDecimal;

/**
 * 精确计算
 */
public class MathUtil {

    /**
     * 精确减法 a - b
     */
    public static double sub(double a, double b) {
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        return b1.subtract(b2).doubleValue();
    }
}
