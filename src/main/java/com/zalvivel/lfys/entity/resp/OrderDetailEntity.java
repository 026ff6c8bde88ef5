/*
 * Pay status, refund flag and pay time of an order, all read-only strings. Serializable, so it can
 * be passed in an Intent or Bundle.
 */
package com.zalvivel.lfys.entity.resp;

import java.io.Serializable;

/**
 * 订单详情(支付状态、退款状态、支付时间)
 */
public class OrderDetailEntity implements Serializable {
    private String paystatus;
    private String is_refund;
    private String paytime;

    public String getPaystatus() {
        return paystatus;
    }

    public String getIs_refund() {
        return is_refund;
    }

    public String getPaytime() {
        return paytime;
    }
}
