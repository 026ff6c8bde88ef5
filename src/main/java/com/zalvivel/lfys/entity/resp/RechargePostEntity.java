/*
 * Carries the fields of one recharge request as a serializable bean of Strings, set and read
 * through paired accessors. No value is parsed or checked, so the amounts, rule id and payment
 * type arrive exactly as the caller stored them.
 */
package com.zalvivel.lfys.entity.resp;

import java.io.Serializable;

public class RechargePostEntity implements Serializable {
    /**
     * A fixed id keeps serialized forms loadable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 0001 memberid 会员ID
     * 0002 ruleid  充值ID
     * 0003 totalprice  实收价格
     * 0004 reverseid  撤销id
     * 0005 m_money 支付金额
     * 0006 m_paytype 支付类型
     * 0007 m_orderid 单号
     * 0008 bycash  现金卡券
     */
    private String memberid;
    private String ruleid;
    /**
     * Plain text kept apart from m_money; nothing here requires the two amounts to agree.
     */
    private String totalprice;
    private String reverseid;
    private String m_money;
    private String m_paytype;
    private String m_orderid;
    /**
     * Stored as one opaque string; this class neither splits nor validates it.
     */
    private String bycash;


    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getRuleid() {
        return ruleid;
    }

    public void setRuleid(String ruleid) {
        this.ruleid = ruleid;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getReverseid() {
        return reverseid;
    }

    public void setReverseid(String reverseid) {
        this.reverseid = reverseid;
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

    public String getBycash() {
        return bycash;
    }

    public void setBycash(String bycash) {
        this.bycash = bycash;
    }
}
