/*
 * Event that carries one scanned code string to its handler.
 */
package com.zalvivel.lfys.event;

/**
 * @des 扫码事件
 */
public class ScanEvent {
    /**
     * 扫描到的码
     */
    public String code;

    public ScanEvent(String code) {
        this.code = code;
    }
}
