// Stand-in for Getui's GTIntentService: the base class of the app's push receiver. PushManager
// creates the registered subclass and calls these callbacks on the main thread.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The push client id of this install, once after the push service is set up. */
    public abstract void onReceiveClientId(Context context, String clientid);

    /** A pass-through push message. */
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);
}
