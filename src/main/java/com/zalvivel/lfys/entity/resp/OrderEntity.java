/*
 * Order record with payment channel, status, amounts, times and buyer fields, all strings.
 * Serializable, so it can be passed between screens.
 */
package com.zalvivel.lfys.entity.resp;

import java.io.Serializable;

/**
 * 订单
 */
public class OrderEntity implements Serializable {
    private String orderid;
    private String payment;// alipay 或 wxpay
    private String paytype;
    private String paystatus;
    private String is_refund;
    /**
     * paymoney and pri_paymoney are separate amounts, both kept as text that must be parsed before
     * any arithmetic.
     */
    private String paymoney;
    private String pri_paymoney;
    private String paytime;
    private String addtime;
    private String buyer_account;
    private String openid;

    public String getOrderid() {
        return orderid;
    }

    public String getPayment() {
        return payment;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getPaystatus() {
        return paystatus;
    }

    /**
     * paystatus and is_refund are the only fields with setters, so an order can have its status
     * updated in place. OrderDetailEntity carries these same two status fields.
     */
    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public String getIs_refund() {
        return is_refund;
    }

    public void setIs_refund(String is_refund) {
        this.is_refund = is_refund;
    }

    public String getPaymoney() {
        return paymoney;
    }

    public String getPri_paymoney() {
        return pri_paymoney;
    }

    public String getPaytime() {
        return paytime;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getBuyer_account() {
        return buyer_account;
    }

    public String getOpenid() {
        return openid;
    }
}
