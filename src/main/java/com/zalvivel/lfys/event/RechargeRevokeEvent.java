/*
 * Event that carries the id of the recharge to revoke.
 */
package com.zalvivel.lfys.event;

/**
 * @des 撤回充值交易
 */
public class RechargeRevokeEvent {

    public String id;

    public RechargeRevokeEvent(String id) {
        this.id = id;
    }
}
