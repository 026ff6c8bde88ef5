/*
 * Event with no data; its type alone triggers voice playback.
 */
package com.zalvivel.lfys.event;

/**
 * @des 语音播报事件
 */
public class TTSEvent {
    public TTSEvent() {
    }
}
