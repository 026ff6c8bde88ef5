package com.zalvivel.lfys.mpv.view;

/**
 * 数据回调
 *
 * @param <T> 返回的数据类型
 */
public interface BaseView<T> {
    /**
     * 数据加载完成，请求失败或解析失败时data为null
     */
    void onDataLoaded(T data);
}
