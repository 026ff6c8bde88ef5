/*
 * Event that carries the order id whose deposit is to be printed.
 */
package com.zalvivel.lfys.event;

/**
 * @des 扫码打印押金
 */
public class DepositPrintEvent {
    public DepositPrintEvent(String orderid) {
        this.orderid = orderid;
    }

    public String orderid;
}
