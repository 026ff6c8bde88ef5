/*
 * Holds one barcode payment result, with amounts kept as strings and a flag for reprints.
 * getTotalDiscount adds coupon_fee and storediscount, treating either one as 0 when null or empty.
 * It returns the sum to two decimals, or an empty string when the sum is zero.
 */
package com.zalvivel.lfys.mpv.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class BarCodeBean extends BaseBean implements Serializable {
    /**
     * Kept private and reached through the getter and setter, unlike the public fields.
     */
    private String m_paytype;//付款方式

    public String orderid;//平台订单号
    public String mch_orderid;//商户订单号
    public String trade_no;//三方订单号
    public String paystatus;//支付状态
    public String paymoney;//总金额(商家)
    public String pri_paymoney;//实收金额
    public String service;//交易类型
    public String order_time;//下单时间
    public String paytime;//支付完成时间
    public String buyer_account;//支付用户帐号(微信是 openid)
    public String fund_bill_list;//(储值,非现[JZ,XJ],优惠券[YHQ],组合支付时才有值)
    public String storediscount;//优惠金额
    public String receipt_amount;//用户实付金额, 默认=用户支付金额
    public String point_amount;//用户使用积分金额, 默认= 0
    public String coupon_fee;// 优惠券金额, 默认= 0
    public String buyer_pay_amount;// 用户支付金额, 默认= 订单发起时订单金额(该字段不为空, 才可以使用支付宝优惠券)
    public String paytype;//支付类型
    public String remarks;//订单备注
    public boolean isReprint;//是否重打

    public String getTotalDiscount(){
        // Example: coupon_fee "1.5" with an empty storediscount gives 1.5, returned as "1.50";
        // text that is not a number throws NumberFormatException.
        double couponFee = TextUtils.isEmpty(coupon_fee) ? 0f : Double.parseDouble(coupon_fee);
        double storeDiscount = TextUtils.isEmpty(storediscount) ? 0f : Double.parseDouble(storediscount);
        double total = couponFee + storeDiscount;
        // A zero total returns an empty string, so callers can skip the discount line.
        return total == 0 ? "" : String.format("%.2f",total);
    }

    public String getM_paytype() {
        return m_paytype;
    }

    public void setM_paytype(String m_paytype) {
        this.m_paytype = m_paytype;
    }
}
