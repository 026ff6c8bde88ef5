/*
 * Registers this terminal with the server by posting its stored key, the device serial, the
 * platform id and the push client id. The outcome is reported through an optional CheckInCallback.
 * When a callback is set, each outcome of checkIn leads to exactly one call of onSuccess or
 * onFail. unBindAlias reads the same stored key to detach the push alias. The callback field is
 * read only when the response arrives, so it must be set before the request completes for its
 * owner to be notified.
 */
package com.zalvivel.lfys.util;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

/**
 * 设备签到：把终端key、设备序列号和个推clientid报给服务器，之后才能按别名(APP_KEY)收到推送
 */
public class CheckInUtil {
    private Context context;
    private CheckInCallback callback;
    private SharedPreferencesUtil spUtil;

    public interface CheckInCallback {
        void onSuccess();

        void onFail();
    }

    public CheckInUtil(Context context) {
        // Holding the application context keeps an instance from pinning an Activity while the
        // request is in flight.
        this.context = context.getApplicationContext();
        spUtil = new SharedPreferencesUtil(this.context);
    }

    public void setCallback(CheckInCallback callback) {
        this.callback = callback;
    }

    /**
     * 签到，返回status为"10000"算成功；没有终端key直接算失败
     */
    public void checkIn() {
        String apikey = spUtil.getString(Constants.SP_APP_KEY, "");
        if (TextUtils.isEmpty(apikey)) {
            fail();
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("apikey", apikey);
        params.addBodyParameter("sn", Global.getSn());
        params.addBodyParameter("platform_id", Constants.PLATFORM_ID);
        params.addBodyParameter("channel", "getui");
        params.addBodyParameter("token", PushManager.getInstance().getClientid(context));

        HttpUtils http = new HttpUtils();
        http.configTimeout(Constants.DEFAULT_TIME_OUT);
        http.send(HttpRequest.HttpMethod.POST, UrlConfig.SERVER_HOST + UrlConfig.check_in, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // optString also turns a numeric status into text, so both "10000" and
                            // 10000 count as success. A missing status gives "" and falls through
                            // to fail().
                            if ("10000".equals(json.optString("status"))) {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                                return;
                            }
                        } catch (Exception e) {
                            // Unparseable JSON lands here and then also falls through to fail().
                            e.printStackTrace();
                        }
                        fail();
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        fail();
                    }
                });
    }

    /**
     * 解除本设备和终端key别名的绑定，不再接收该终端的推送
     */
    public void unBindAlias() {
        String apikey = spUtil.getString(Constants.SP_APP_KEY, "");
        if (!TextUtils.isEmpty(apikey)) {
            PushManager.getInstance().unBindAlias(context, apikey, true);
        }
    }

    private void fail() {
        if (callback != null) {
            callback.onFail();
        }
    }
}
