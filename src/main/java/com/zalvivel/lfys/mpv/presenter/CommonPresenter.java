package com.zalvivel.lfys.mpv.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.MyHttpUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 通用请求：通过MyHttpUtils请求接口，把返回的json解析成clazz后交给view，失败时交给view的是null
 */
public class CommonPresenter<T> implements BasePresenter<T> {
    private static final Gson gson = new Gson();

    private BaseView<T> view;
    private Context context;
    private Class<T> clazz;
    private boolean showLoading = true;

    public CommonPresenter(BaseView<T> view, Context context, Class<T> clazz) {
        this.view = view;
        this.context = context;
        this.clazz = clazz;
    }

    @Override
    public HttpHandler getData(Map<String, ?> params, String path) {
        Map<String, String> map = new TreeMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                map.put(entry.getKey(), value == null ? null : String.valueOf(value));
            }
        }
        MyHttpUtils httpUtils = new MyHttpUtils(context, new MyHttpUtils.RequestLisenter() {
            @Override
            public void onResponse(String result) {
                deliver(parse(result));
            }
        });
        httpUtils.setShowLoadingDialog(showLoading);
        HttpHandler handler = httpUtils.post(map, path);
        if (handler == null) {
            // 未设置终端key，请求没有发出
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(null);
                }
            });
        }
        return handler;
    }

    @Override
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    private T parse(String result) {
        if (result == null) {
            return null;
        }
        try {
            return gson.fromJson(result, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void deliver(T data) {
        if (view != null) {
            view.onDataLoaded(data);
        }
    }
}
