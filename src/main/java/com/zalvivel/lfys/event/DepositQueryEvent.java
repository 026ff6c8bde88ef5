/*
 * Event that carries the order id whose deposit is being looked up.
 */
package com.zalvivel.lfys.event;

/**
 * @des 押金扫码查询
 */
public class DepositQueryEvent {
    public String orderid;

    public DepositQueryEvent(String orderid) {
        this.orderid = orderid;
    }
}
