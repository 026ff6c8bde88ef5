// Stand-in for Getui's PushManager, a local push service with no network. Once initialize and
// registerPushIntentService have both been called, it creates the registered GTIntentService
// subclass by reflection and posts onReceiveClientId(appContext, clientId) on the main thread;
// the client id is generated once per install and kept in this class's own SharedPreferences.
// deliverMessage hands a push message to that service, which is how a test or a person sends a
// push. bindAlias records the alias and answers true once initialized (false before).
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {

    private static final String PREFS = "getui_push_manager";
    private static final String KEY_CLIENT_ID = "client_id";

    private static final PushManager INSTANCE = new PushManager();

    private Context appContext;
    private boolean initialized;
    private Class<?> pushServiceClass;
    private Class<?> pushActivityClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private GTIntentService intentService;
    private String alias;
    private int taskCount;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push service; userServiceClass is the app's push service class, only recorded. */
    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        attach(context);
        pushServiceClass = userServiceClass;
        initialized = true;
        startIntentService();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        attach(context);
        if (serviceClass != intentServiceClass) {
            intentServiceClass = serviceClass;
            intentService = null;
        }
        startIntentService();
    }

    /** Records the activity the push service would open; nothing opens it here. */
    public synchronized void registerPushActivity(Context context, Class<?> activityClass) {
        attach(context);
        pushActivityClass = activityClass;
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        if (!initialized) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (!initialized) {
            return false;
        }
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
        return true;
    }

    /** The client id once initialized, else null. */
    public synchronized String getClientid(Context context) {
        return initialized ? clientId() : null;
    }

    /**
     * Delivers a push message: payload's UTF-8 bytes go to the registered service's
     * onReceiveMessageData on the main thread. Returns false (nothing delivered) unless the push
     * service is initialized and a GTIntentService is registered.
     */
    public synchronized boolean deliverMessage(Context context, String payload) {
        final GTIntentService service = intentService;
        if (!initialized || service == null) {
            return false;
        }
        taskCount++;
        final GTTransmitMessage msg = new GTTransmitMessage(
                payload == null ? new byte[0] : payload.getBytes(Charset.forName("UTF-8")),
                UUID.randomUUID().toString().replace("-", ""),
                "TASK_" + taskCount);
        final Context ctx = appContext;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveMessageData(ctx, msg);
            }
        });
        return true;
    }

    /** A new application object means a new process: the state of an earlier one is dropped. */
    private void attach(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != appContext) {
            appContext = app;
            initialized = false;
            pushServiceClass = null;
            pushActivityClass = null;
            intentServiceClass = null;
            intentService = null;
            alias = null;
        }
    }

    private void startIntentService() {
        if (!initialized || intentServiceClass == null || intentService != null) {
            return;
        }
        try {
            intentService = intentServiceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + intentServiceClass.getName(), e);
        }
        final GTIntentService service = intentService;
        final Context ctx = appContext;
        final String cid = clientId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveClientId(ctx, cid);
            }
        });
    }

    private String clientId() {
        SharedPreferences sp = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cid = sp.getString(KEY_CLIENT_ID, null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_CLIENT_ID, cid).apply();
        }
        return cid;
    }
}
