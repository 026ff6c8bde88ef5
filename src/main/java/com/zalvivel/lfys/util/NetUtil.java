/*
 * Wraps xUtils HttpUtils so one object both sends a request and acts as its callback. doGet and
 * doPost check connectivity, then pass this instance to send, so the onStart, onSuccess and
 * onFailure below run for that request. onStart opens a progress dialog held in progressDialog,
 * and success or failure closes it. On success the raw response string goes to the HttpCallBack
 * given by the constructor or by setHttpCallBack. The static helpers query ConnectivityManager and
 * need no instance.
 */
package com.zalvivel.lfys.util;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvivel.lfys.common.Constants;
import com.zalvivel.lfys.common.HttpCallBack;

/**
 * 网络访问的工具类
 */
public class NetUtil extends RequestCallBack<String> {

    private Context context;
    private HttpUtils httpUtils;
    private HttpCallBack httpCallBack;
    private String loadingMsg;

    /**
     * Both constructors create a private HttpUtils with the shared default timeout; this
     * one-argument form leaves httpCallBack null until setHttpCallBack is called.
     */
    public NetUtil(Context context) {
        this.context = context;
        httpUtils = new HttpUtils();
        httpUtils.configTimeout(Constants.DEFAULT_TIME_OUT);
    }

    public NetUtil(Context context, HttpCallBack httpCallBack) {
        this.context = context;
        this.httpCallBack = httpCallBack;
        httpUtils = new HttpUtils();
        httpUtils.configTimeout(Constants.DEFAULT_TIME_OUT);
    }

    /**
     * Holds the dialog of the most recent request; each onStart overwrites it, so when requests
     * overlap only the latest dialog is reachable here.
     */
    private Dialog progressDialog = null;

    @Override
    public void onStart() {
        super.onStart();
        // A null or empty message is replaced by the default and written back to the field, so
        // later requests on this instance keep the default until setLoadingMsg changes it.
        if (TextUtils.isEmpty(loadingMsg)) {
            loadingMsg = Constants.PROGRESS_LOADING_MSG;
        }
        progressDialog = PromptUtil.showProgressDialog(context, loadingMsg);
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        PromptUtil.closeProgressDialog(progressDialog);
        // httpCallBack must be set before a response arrives, because it is called without a null
        // check.
        httpCallBack.httpCallBack(responseInfo.result);
    }

    @Override
    public void onFailure(HttpException e, String s) {
        e.printStackTrace();
        // Failure only closes the dialog and shows a toast; the HttpCallBack is not called.
        PromptUtil.closeProgressDialog(progressDialog);
        PromptUtil.toast(context, "请求失败,请重试!");
    }

    /****
     * 请求方式为get
     *
     * @param url
     */
    public void doGet(String url) {
        // Without an active network the request is never sent, so no dialog, callback or
        // HttpCallBack call follows; only the toast is shown.
        if (!isNetworkConnected(context)) {
            PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
            return;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, this);
    }

    /**
     * 请求方式为Post
     *
     * @param url
     * @param params
     */
    public void doPost(String url, RequestParams params) {
        if (!isNetworkConnected(context)) {
            PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
            return;
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, this);

    }

    /**
     * 判断移动网络是否可用
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo returns null when the device does not support that network type, and that
        // case counts as unavailable.
        if (mMobileNetworkInfo != null) {
            return mMobileNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 判断WiFi网络是否可用
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWiFiNetworkInfo != null) {
            return mWiFiNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 判断网络是否连接
     *
     * @param context
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();// 获得网络连接信息
        // With no active network the info is null and the result is false.
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    public void setHttpCallBack(HttpCallBack httpCallBack) {
        this.httpCallBack = httpCallBack;
    }

    public String getLoadingMsg() {
        return loadingMsg;
    }

    public void setLoadingMsg(String loadingMsg) {
        this.loadingMsg = loadingMsg;
    }

    //消除dialog
    public void dissMissDialog() {
        // Closes the dialog of the last started request; nothing happens if no request has started
        // or the dialog is already closed.
        PromptUtil.closeProgressDialog(progressDialog);
    }
}
