// Stand-in for the Umeng common SDK's UMConfigure: keeps what pre-init and init were given and whether
// each ran, so the app's consent rule (full init only after the user agreed) can be checked. No data
// leaves the device.
package com.umeng.commonsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private static volatile boolean logEnabled;
    private static volatile boolean preInitDone;
    private static volatile boolean initDone;
    private static volatile String appKey;
    private static volatile String channel;
    private static volatile int deviceType;
    private static volatile String pushSecret;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /** Records the key and channel; collects nothing until {@link #init} runs. */
    public static void preInit(Context context, String key, String appChannel) {
        if (context == null || TextUtils.isEmpty(key)) {
            log("preInit ignored: no context or app key");
            return;
        }
        appKey = key;
        channel = appChannel;
        preInitDone = true;
        log("preInit key=" + key + " channel=" + appChannel);
    }

    public static void init(Context context, String key, String appChannel, int type, String secret) {
        if (context == null || TextUtils.isEmpty(key)) {
            log("init ignored: no context or app key");
            return;
        }
        appKey = key;
        channel = appChannel;
        deviceType = type;
        pushSecret = secret;
        initDone = true;
        log("init key=" + key + " channel=" + appChannel + " deviceType=" + type);
    }

    /** True once {@link #preInit} ran with a context and key. */
    public static boolean isPreInit() {
        return preInitDone;
    }

    /** True once the full {@link #init} ran with a context and key. */
    public static boolean isInit() {
        return initDone;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getPushSecret() {
        return pushSecret;
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
