/*
 * Available coupon of a member, with all values kept as strings, so amounts and the rate must be
 * parsed before any arithmetic. Being Serializable lets it travel in an Intent or Bundle.
 */
package com.zalvivel.lfys.entity.resp;

import java.io.Serializable;

/**
 * 会员可用优惠券(getCoupon 的 data)
 */
public class CouponAvailEntity implements Serializable {

    private String id;
    private String title;
    /** "0" 现金券, 其他为折扣券 */
    private String type;
    /** 使用门槛金额 */
    private String conditionprice;
    /** 抵扣金额 */
    private String discountmoney;
    /** 折扣(0-10折) */
    private String discountrate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * The threshold and the deduction are text; a missing value is null, not zero.
     */
    public String getConditionprice() {
        return conditionprice;
    }

    public String getDiscountmoney() {
        return discountmoney;
    }

    public String getDiscountrate() {
        return discountrate;
    }
}
