/*
 * Sends signed form POSTs and reports each response to a single RequestLisenter callback. post
 * adds a nonce, the stored app key and a source code to the caller's map, then sorts the entries
 * by key. From the non-empty values it builds both the form body and a query-style string, which
 * it signs with the stored secret before sending. The callbacks manage an optional loading dialog
 * and toasts, then pass the raw response on success or null on failure.
 */
package com.zalvivel.lfys.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zalvivel.lfys.common.Constants;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具类 <br/>
 *
 */
public class MyHttpUtils {
    /**
     * The single receiver for every request made by this instance. It may be null, in which case
     * results are dropped.
     */
    private RequestLisenter lisenter;
    private Context context;
    private SharedPreferencesUtil spUtil;
    private Dialog loadingDialog;
    /**
     * Defaults to true. Setting it false also suppresses the failure and server-message toasts,
     * not just the dialog.
     */
    private boolean showLoadingDialog=true;
    public MyHttpUtils(Context context, RequestLisenter lisenter) {
        this.lisenter = lisenter;
        this.context = context;
        spUtil=new SharedPreferencesUtil(context);
    }

    public void setShowLoadingDialog(boolean showLoadingDialog) {
        this.showLoadingDialog = showLoadingDialog;
    }

    /**
     * Returns null without sending when either stored credential is empty, so callers must handle
     * a null handler. The passed map is modified in place and must not be null.
     */
    public HttpHandler post(Map<String, String> params, String url) {

        String key=spUtil.getString(Constants.SP_APP_KEY,"");
        String appSecretKey=spUtil.getString(Constants.SP_APP_SECRET_KEY,"");

        if(TextUtils.isEmpty(key)||TextUtils.isEmpty(appSecretKey)){
            PromptUtil.toast(context,"请先设置终端key");
            return null;
        }

        HttpUtils httpUtils = new HttpUtils(Constants.DEFAULT_TIME_OUT);

        // These three keys are added before sorting so the signature covers them. Any caller value
        // under the same key is replaced.
        params.put("nonce_str", getNonceStr());
        params.put("apikey",key);
        params.put("source", "3");
        // Because at least three entries were just added, the map is never empty here, so
        // sortMapByKey does not return null on this path.
        Map<String, String> sortMap = sortMapByKey(params);
        RequestParams body = getRequestParams(sortMap);
        String urlParams=getParams(sortMap);

        // Example: params {b=2, a=1, c=""} give the string a=1&apikey=K&b=2&nonce_str=T&source=3,
        // with c dropped. Then &signkey=S is appended before hashing and the result is lowercased.
        String sign = Md5Util.md5(urlParams+ "&signkey="+appSecretKey)
                .toLowerCase();

        // The sign is added after the string was built, so it is sent but is not part of what is
        // signed.
        body.addBodyParameter("sign", sign);

        // The caller passes a relative path, which is appended to a fixed base.
        url = "https://api2.example/" + url;

        LogUtils.i("访问的地址是:" + url);
        LogUtils.i("参数:" + urlParams+"签名:"+sign);

        return httpUtils.send(
                HttpRequest.HttpMethod.POST, url, body,
                new RequestCallBack<String>() {
                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        disMiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onFailure(HttpException exception,
                                          String msg) {
                        disMiss();
                        if (showLoadingDialog) {
                            PromptUtil.toast(context, "请求失败,请重试");
                        }
                        LogUtils.i("访问失败,失败信息:" + exception.getMessage() + "---"
                                + exception.getExceptionCode());

                        // Failure and an empty body both call the listener with null, so a
                        // listener cannot tell a network error from an empty reply.
                        if (lisenter != null)
                            lisenter.onResponse(null);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        disMiss();
                        String result = responseInfo.result;

                        LogUtils.i("返回结果是:" + result);

                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);

                                // Only status 10000 counts as success, but the listener receives
                                // the raw body in both branches, so it must check status itself. A
                                // body lacking status or message throws JSONException and ends in
                                // the catch branch, which passes null.
                                if ("10000".equals(json.getString("status"))) {

                                    if (lisenter != null)
                                        lisenter.onResponse(result);
                                } else {

                                    if (showLoadingDialog) {
                                        PromptUtil.toast(context, json.getString("message"));
                                    }

                                    if (lisenter != null)
                                        lisenter.onResponse(result);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (showLoadingDialog) {
                                    PromptUtil.toast(context,
                                            "数据解释异常");
                                }
                                if (lisenter != null)
                                    lisenter.onResponse(null);
                            }
                        } else {
                            if (lisenter != null)
                                lisenter.onResponse(null);
                            if (showLoadingDialog) {
                                PromptUtil.toast(context, "请求失败,请重试");
                            }
                        }
                    }
                });
    }

    /***
     * 参数map转换
     *
     * @param params 参数
     * @return RequestParams
     */
    private RequestParams getRequestParams(Map<String, String> params) {
        // Skips null or empty values, matching getParams, so the body and the signed string carry
        // the same keys.
        RequestParams body = new RequestParams();
        for (String key : params.keySet()) {
            if (!TextUtils.isEmpty(params.get(key)))
                body.addBodyParameter(key, params.get(key));
        }
        return body;
    }

    /**
     * Joins non-empty entries as key=value separated by &, in the map's iteration order, which is
     * key order for the sorted map. Values are not URL-encoded.
     */
    private String getParams(Map<String, String> params) {
        String str = "";
        for (String key : params.keySet()) {
            if (TextUtils.isEmpty(params.get(key))) {
                continue;
            }
            if (TextUtils.isEmpty(str)) {
                str = key + "=" + params.get(key);
            }else{
                str = str + "&" + key + "=" + params.get(key);
            }
        }
        return str;
    }

    /***
     * 请求回调
     *
     *
     */
    public interface RequestLisenter {
        /**
         * 请求结果回调，失败时为null
         *
         * @param result
         */
        void onResponse(String result);

    }

    /**
     * Plain String.compareTo, so ordering is by UTF-16 code unit and case-sensitive: "Zeta" sorts
     * before "apikey".
     */
    class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {

            return str1.compareTo(str2);
        }
    }

    /**
     * Replaces any previous dialog reference, so disMiss only closes the dialog referenced last.
     */
    private void showLoadingDialog() {
        if (showLoadingDialog) {
            loadingDialog = PromptUtil.showProgressDialog(context, "正在加载...");
        }

    }

    /**
     * Tolerates a dialog that was never created or was already closed, since onCancelled,
     * onFailure and onSuccess all call it.
     */
    private void disMiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /**
     * 使用 Map按key进行排序
     *
     * @param map
     * @return
     */
    public Map<String, String> sortMapByKey(Map<String, String> map) {
        // Returns null, not an empty map, for null or empty input. Otherwise it returns a sorted
        // copy and leaves the argument unchanged.
        if (map == null || map.isEmpty()) {
            return null;
        }

        Map<String, String> sortMap = new TreeMap<String, String>(
                new MapKeyComparator());
        sortMap.putAll(map);

        return sortMap;
    }

    /**
     * 以当前时间戳作为随机串
     *
     * @return
     */
    private String getNonceStr() {
        // A millisecond timestamp, so two requests in the same millisecond get the same nonce.
        return "" + System.currentTimeMillis();
    }

}
