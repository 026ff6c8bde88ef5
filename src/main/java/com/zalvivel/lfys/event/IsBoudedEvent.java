/*
 * Event that carries one int position to its handler.
 */
package com.zalvivel.lfys.event;

/**
 * @des 是否绑定到个推ID
 */
public class IsBoudedEvent {

    public int position;

    public IsBoudedEvent(int position) {
        this.position = position;
    }
}
