/*
 * Issue record of an Alipay or WeChat coupon. All fields are public strings that also have plain
 * getters, and nothing in the class assigns them.
 */
package com.zalvivel.lfys.entity.resp;

/**
 * @des 支付宝券/微信券发放记录
 */
public class AliPassLogEntity extends BaseCouponEntity {

    /**
     * cardname     券名
     * status       状态（支付宝 ZERO/CLOSED/USED，微信 0/1/2）
     * verify_code  核销码
     * truename     会员姓名
     * cardnum      会员卡号
     * tel          会员电话
     * gettime      领取时间
     */
    public String cardname;
    /**
     * The two sources use different codes in this one field, words on one side and digits on the
     * other. A check on status therefore has to compare the text against both sets.
     */
    public String status;
    public String verify_code;
    public String truename;
    public String cardnum;
    public String tel;
    public String gettime;

    public String getCardname() {
        return cardname;
    }

    public String getStatus() {
        return status;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public String getTruename() {
        return truename;
    }

    public String getCardnum() {
        return cardnum;
    }

    public String getTel() {
        return tel;
    }

    public String getGettime() {
        return gettime;
    }
}
