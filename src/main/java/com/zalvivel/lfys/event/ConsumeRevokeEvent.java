/*
 * Event that carries the id of the consumption to revoke.
 */
package com.zalvivel.lfys.event;

/**
 * @des 撤回消费交易
 */
public class ConsumeRevokeEvent {
    public String id;

    public ConsumeRevokeEvent(String id) {
        this.id = id;
    }
}
