/*
 * Event with no data; its type alone signals the request.
 */
package com.zalvivel.lfys.event;

/**
 * @des 打开相机事件
 */
public class CameraEvent {
    public CameraEvent() {
    }
}
