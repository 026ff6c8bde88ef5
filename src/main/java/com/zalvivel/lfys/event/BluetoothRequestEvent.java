/*
 * Event that carries one int result code to whoever handles it.
 */
package com.zalvivel.lfys.event;

public class BluetoothRequestEvent {

    public int resultCode;

    public BluetoothRequestEvent(int resultCode) {
        this.resultCode = resultCode;
    }
}
