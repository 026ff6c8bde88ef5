/*
 * Event with no data; its type alone signals the setting change.
 */
package com.zalvivel.lfys.event;

/**
 * @des 押金支付方式已设定事件
 */
public class DepositSettingEvent {
    public DepositSettingEvent() {
    }
}
