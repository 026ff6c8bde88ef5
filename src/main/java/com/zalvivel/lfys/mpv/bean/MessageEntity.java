/*
 * Holds one pushed message: its type, title and content, plus a nested set of payment parameters
 * that are all kept as strings. The nested class can also merge its coupon and store discounts
 * into a single two-decimal figure.
 */
package com.zalvivel.lfys.mpv.bean;

import android.text.TextUtils;

public class MessageEntity {

    public String type;
    public String content;
    public String title;
    public Params params;

    public class Params {

        public String paymoney;
        public String refundmoney;
        public String storediscount;
        public String coupon_fee;
        public String pri_paymoney;
        public String trade_no;
        public String paytime;
        public String paystatus;
        public String orderid;
        public String qrname;
        public String remarks;
        public String addtime;
        public String m_paytype;

        /**
         * Parses coupon_fee and storediscount, counting an empty or null value as 0. It returns ""
         * when the sum is exactly 0 and otherwise formats it to two decimals, so "1.5" and "2"
         * give "3.50". Non-numeric text throws NumberFormatException.
         */
        public String getTotalDiscount () {
            double couponFee = TextUtils.isEmpty(coupon_fee) ? 0 : Double.parseDouble(coupon_fee);
            double storeDiscount = TextUtils.isEmpty(storediscount) ? 0 : Double.parseDouble(storediscount);
            double sum = couponFee + storeDiscount;
            if (sum == 0) {
                return "";
            }else {
                return String.format("%.2f", sum);
            }
        }
    }
}
