// Stand-in for xUtils 2's RequestCallBack: the callbacks of HttpUtils.send, all on the main
// thread. onStart comes before the request starts (at once when send is called on the main
// thread); then onLoading (upload progress) and onSuccess or onFailure, or only onCancelled.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** Progress of the request body being sent: isUploading is true. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** Called instead of onSuccess/onFailure when the HttpHandler is cancelled before the answer. */
    public void onCancelled() {
    }
}
