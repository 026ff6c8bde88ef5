/*
 * Event with no data; its type alone requests a bill refresh.
 */
package com.zalvivel.lfys.event;

/**
 * @des 刷新流水
 */
public class RefreshBillEvent {
    public RefreshBillEvent() {
    }
}
