package com.zalvivel.lfys.mpv.presenter;

import com.lidroid.xutils.http.HttpHandler;

import java.util.Map;

/**
 * 请求数据
 *
 * @param <T> 返回的数据类型
 */
public interface BasePresenter<T> {
    /**
     * 请求数据
     *
     * @param params 请求参数
     * @param path   接口路径
     * @return 请求句柄，可用于取消请求；未发出请求时为null
     */
    HttpHandler getData(Map<String, ?> params, String path);

    /**
     * 是否显示加载框(默认显示)
     */
    void setShowLoading(boolean showLoading);
}
