/*
 * Event that carries a client id string to its handler.
 */
package com.zalvivel.lfys.event;

/**
 * @des 获取到个推cliendid
 */
public class ClientIdEvent {

    public String clientId;

    public ClientIdEvent(String clientId) {
        this.clientId = clientId;
    }
}
