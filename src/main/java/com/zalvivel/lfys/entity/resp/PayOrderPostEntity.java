/*
 * Carries the fields of one payment order as a serializable bean of Strings. Amounts, item lists,
 * card and coupon ids and the payment type are set one by one through setters and read back
 * through matching getters; nothing is validated or computed, so the caller is responsible for the
 * rules noted on the fields.
 */
package com.zalvivel.lfys.entity.resp;

import java.io.Serializable;

public class PayOrderPostEntity implements Serializable {
    /**
     * A fixed id keeps serialized instances readable after compatible edits to the class; changing
     * it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 0001 memberid   会员ID
     * 0002 m_orderid  订单号
     * 0003 reverseid  撤销id
     * 0004 totalprice	合计应收金额
     * 0013 actualprice	合计实收金额
     * 0005 bymoney	计次卡消费商品的id和数量,多条记录用&分隔，与bycash至少一项不为空
     * 0006 bycash	现金消费商品的id和数量、金额,多条记录用&分隔，与bymoney至少一项不为空
     * 0007 cardid	卡号
     * 0008 couponid	使用的卡券id
     * 0010 m_money	支付金额
     * 0011 m_paytype	支付类型
     * 0012 mark	备注
     */
    private String memberid;
    private String m_orderid;
    private String reverseid;
    /**
     * Both totals are plain text set separately; nothing here checks that the actual amount
     * matches or stays below the total.
     */
    private String totalprice;
    private String actualprice;
    /**
     * The rule that this or bycash must be non-empty is not enforced by the setters, which accept
     * any value including null.
     */
    private String bymoney;
    /**
     * Each entry is one string joined with "&", so a caller splitting it must split on "&" before
     * reading each item's fields.
     */
    private String bycash;
    private String cardid;
    private String couponid;
    /**
     * Stored independently of the two totals above; the class sets none of them from the others.
     */
    private String m_money;
    private String m_paytype;
    private String mark;

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getCouponid() {
        return couponid;
    }

    public void setCouponid(String couponid) {
        this.couponid = couponid;
    }

    public String getActualprice() {
        return actualprice;
    }

    public void setActualprice(String actualprice) {
        this.actualprice = actualprice;
    }

    public String getBymoney() {
        return bymoney;
    }

    public void setBymoney(String bymoney) {
        this.bymoney = bymoney;
    }

    public String getBycash() {
        return bycash;
    }

    public void setBycash(String bycash) {
        this.bycash = bycash;
    }

    public String getReverseid() {
        return reverseid;
    }

    public void setReverseid(String reverseid) {
        this.reverseid = reverseid;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getM_money() {
        return m_money;
    }

    public void setM_money(String m_money) {
        this.m_money = m_money;
    }

    public String getM_paytype() {
        return m_paytype;
    }

    public void setM_paytype(String m_paytype) {
        this.m_paytype = m_paytype;
    }

    public String getM_orderid() {
        return m_orderid;
    }

    public void setM_orderid(String m_orderid) {
        this.m_orderid = m_orderid;
    }
}
