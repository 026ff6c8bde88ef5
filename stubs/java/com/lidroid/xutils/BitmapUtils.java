// Stand-in for xUtils 2's BitmapUtils: the image loader BaseActivity creates. The app only sets
// its default connect and read timeouts (milliseconds), which are kept here.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

    private final Context context;
    private int connectTimeout = 15 * 1000;
    private int readTimeout = 15 * 1000;

    public BitmapUtils(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context may not be null");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BitmapUtils configDefaultConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public BitmapUtils configDefaultReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }
}
