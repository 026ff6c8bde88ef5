/*
 * Event that carries whether an order update succeeded.
 */
package com.zalvivel.lfys.event;

public class OrderUpdateEvent {
    public OrderUpdateEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * 是否成功
     */
    public boolean isSuccess;
}
