// Stand-in for xUtils 2's HttpUtils: sends requests described by a method, a URL and
// RequestParams, answering through a RequestCallBack<String> (see HttpHandler). onStart runs
// before the request is queued on the shared worker pool: at once when send is called on the
// main thread, else posted to the main thread ahead of the answer.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils #" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private int connectTimeout = DEFAULT_TIMEOUT;
    private int readTimeout = DEFAULT_TIMEOUT;

    public HttpUtils() {
    }

    /** connTimeout: the connect and read timeout in milliseconds. */
    public HttpUtils(int connTimeout) {
        configTimeout(connTimeout);
    }

    /** Sets the connect and read timeout in milliseconds. */
    public HttpUtils configTimeout(int timeout) {
        this.connectTimeout = timeout;
        this.readTimeout = timeout;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   final RequestCallBack<T> callBack) {
        if (url == null) {
            throw new IllegalArgumentException("url may not be null");
        }
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack, connectTimeout, readTimeout);
        if (callBack != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callBack.onStart();
            } else {
                // UI work in onStart stays on the main thread; it is queued ahead of any answer.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
            }
        }
        EXECUTOR.execute(handler);
        return handler;
    }
}
