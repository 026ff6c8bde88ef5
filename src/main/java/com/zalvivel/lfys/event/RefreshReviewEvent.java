/*
 * Event with no data; its type alone requests a review refresh.
 */
package com.zalvivel.lfys.event;

/**
 * @des 刷新审核数据
 */
public class RefreshReviewEvent {
    public RefreshReviewEvent() {
    }
}
