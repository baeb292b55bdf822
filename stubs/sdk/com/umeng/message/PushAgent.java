// Stand-in for the Umeng push SDK's PushAgent: registers the device (only after UMConfigure.init, with
// a device token kept in the app's preferences) and holds the app's message handler, which receives
// each pushed message through UmengMessageHandler.handleMessage.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;

import java.util.UUID;

public class PushAgent {

    private static final String PREFS = "umeng_push_agent";
    private static final String KEY_TOKEN = "device_token";

    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile UmengMessageHandler messageHandler = new UmengMessageHandler();
    private volatile String registrationId;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Registers this device; the callback runs on the main thread. Fails before UMConfigure.init. */
    public void register(final IUmengRegisterCallback callback) {
        if (!UMConfigure.isInit()) {
            if (callback != null) {
                mainHandler.post(() -> callback.onFailure("-1", "UMConfigure.init has not run"));
            }
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        registrationId = token;
        if (callback != null) {
            final String deviceToken = token;
            mainHandler.post(() -> callback.onSuccess(deviceToken));
        }
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler != null ? handler : new UmengMessageHandler();
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /** The device token once registered, else null. */
    public String getRegistrationId() {
        return registrationId;
    }
}
