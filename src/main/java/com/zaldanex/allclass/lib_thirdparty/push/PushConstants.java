/*
 * Holds fixed provider ids, provider names, intent keys and push app identifiers for the push
 * code; every member is a compile-time constant, so the class keeps no state.
 */
package com.zaldanex.allclass.lib_thirdparty.push;

import org.jetbrains.annotations.NotNull;

public final class PushConstants {

    /**
     * The constructor is private, so this is the only instance; the constants are static and can
     * be read without it.
     */
    public static final PushConstants INSTANCE = new PushConstants();

    private PushConstants() {

    }

    /**
     * Provider ids are plain ints, and 1, 2 and 6 are distinct, so each id names one provider.
     */
    public static final int PROVIDER_ID_FIRST = 1;
    public static final int PROVIDER_ID_SECOND = 2;

    public static final int PROVIDER_ID_UMENG = 6;

    public static final int PUSH_ID_OFFSET = 100;

    @NotNull
    public static final String GETUI_PROVIDER_NAME = "GETUI";

    @NotNull
    public static final String GOOGLE_PROVIDER_NAME = "GOOGLE";

    @NotNull
    public static final String UMENG_PROVIDER_NAME = "UMENG";

    /**
     * Keys are plain strings; the same string must be used both when a value is stored and when it
     * is read back.
     */
    @NotNull
    public static final String KEY_CREATE_DEFAULT_CHANNEL = "key_push_notification_create_default_fcm_channel";

    @NotNull
    public static final String KEY_INTENT_PARAMS = "key_push_intent_params";

    @NotNull
    public static final String UMENG_APP_PACKAGE = "com.belraren.xcy.launcher.umeng";

    @NotNull
    public static final String PUSH_APP_ID_A = "YOUR_PUSH_APP_ID_A";

    @NotNull
    public static final String PUSH_APP_ID_B = "YOUR_PUSH_APP_ID_B";

    @NotNull
    public static final String PUSH_APP_SECRET_A = "";

    @NotNull
    public static final String PUSH_APP_SECRET_B = "";

    @NotNull
    public static final String APP_KEY_A = "YOUR_PUSH_APP_KEY";

    @NotNull
    public static final String APP_KEY_B = "YOUR_PUSH_APP_SECRET";

}
