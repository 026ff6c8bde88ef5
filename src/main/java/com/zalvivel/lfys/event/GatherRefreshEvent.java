/*
 * Event with no data; receiving it triggers a refresh of summary data.
 */
package com.zalvivel.lfys.event;

/**
 * @des 用于刷新汇总数据
 */
public class GatherRefreshEvent {
    public GatherRefreshEvent() {
    }
}
