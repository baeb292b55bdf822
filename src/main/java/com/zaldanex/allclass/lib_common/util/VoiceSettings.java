/*
 * Reads and writes typed values in the private SharedPreferences file voice_setting. Each getter
 * takes the caller's Context, returns the given default when that context is null, and otherwise
 * reads the key with the same default as fallback; putValue writes a String, Boolean, Integer or
 * Long through one editor and applies it. appendUserSuffix builds per-user keys by appending the
 * current user id when AuthSession reports a valid session. A Context is also taken from
 * AppLifecycleTracker once, when the class is initialised.
 */
package com.zaldanex.allclass.lib_common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldanex.allclass.lib_common.AppLifecycleTracker;
import com.zaldanex.allclass.lib_common.AuthSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VoiceSettings {
    public static final VoiceSettings INSTANCE = new VoiceSettings();
    @NotNull
    private static final Context appContext;
    private static final String PREFS_NAME = "voice_setting";

    @NotNull
    public final Context getAppContext() {
        return appContext;
    }

    static {
        // This runs when the class first loads, so AppLifecycleTracker must already hold a context
        // by then; the value stays fixed, and the getters do not use it because they take their
        // own context.
        Context context = AppLifecycleTracker.INSTANCE.getContext();
        appContext = context;
    }

    private VoiceSettings() {
    }

    /**
     * Default-argument bridge: bit 4 of mask marks defaultValue as omitted, so
     * getString$default(s, ctx, k, "x", 4, null) ignores "x" and reads with an empty default.
     */
    public static /* synthetic */ String getString$default(VoiceSettings settings, Context context, String key, String defaultValue, int mask, Object marker) {
        if ((mask & 4) != 0) {
            defaultValue = "";
        }
        return settings.getString(context, key, defaultValue);
    }

    @NotNull
    public static String getString(@Nullable Context context, @Nullable String key) {
        return getString(context, key, "");
    }

    @NotNull
    public static String getString(@Nullable Context context, @Nullable String key, @NotNull String defaultValue) {
        String result = defaultValue;
        if (context == null) {
            return result;
        }
        SharedPreferences localPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        if (localPreferences == null) {
            return result;
        }
        String string = localPreferences.getString(key, defaultValue);
        // SharedPreferences.getString returns defaultValue when the key is absent, and this null
        // check falls back to that same default.
        return string != null ? string : result;
    }

    /**
     * Same bridge as for strings: mask bit 4 replaces defaultValue with 0, and the long and
     * boolean bridges below use 0 and false.
     */
    public static /* synthetic */ int getInt$default(VoiceSettings settings, Context context, String key, int defaultValue, int mask, Object marker) {
        if ((mask & 4) != 0) {
            defaultValue = 0;
        }
        return settings.getInt(context, key, defaultValue);
    }

    public static int getInt(@Nullable Context context, @Nullable String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(@Nullable Context context, @Nullable String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences localPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        if (localPreferences == null) {
            return defaultValue;
        }
        return localPreferences.getInt(key, defaultValue);
    }

    public static /* synthetic */ long getLong$default(VoiceSettings settings, Context context, String key, long defaultValue, int mask, Object marker) {
        if ((mask & 4) != 0) {
            defaultValue = 0;
        }
        return settings.getLong(context, key, defaultValue);
    }

    public static long getLong(@Nullable Context context, @Nullable String key, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences localPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        if (localPreferences == null) {
            return defaultValue;
        }
        return localPreferences.getLong(key, defaultValue);
    }

    public static /* synthetic */ boolean getBoolean$default(VoiceSettings settings, Context context, String key, boolean defaultValue, int mask, Object marker) {
        if ((mask & 4) != 0) {
            defaultValue = false;
        }
        return settings.getBoolean(context, key, defaultValue);
    }

    public static boolean getBoolean(@Nullable Context context, @Nullable String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences localPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        if (localPreferences == null) {
            return defaultValue;
        }
        return localPreferences.getBoolean(key, defaultValue);
    }

    @Nullable
    public static String appendUserSuffix(@NotNull String key) {
        // Appends the user id with no separator, so key_search_history with user id 42 gives
        // key_search_history42. Without a valid session the key comes back unchanged, so values
        // saved before login use the shared key.
        if (AuthSession.INSTANCE.hasValidSession(AuthSession.INSTANCE.getAuthUser())) {
            StringBuilder sb = new StringBuilder();
            sb.append(key);
            AuthSession sessionManager = AuthSession.INSTANCE;
            sb.append(sessionManager.getUserId());
            return sb.toString();
        }
        return key;
    }

    public static void putValue(@Nullable Context context, @Nullable String key, @Nullable Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences localPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = localPreferences.edit();
        // Only these four types are written; a null value or any other type, such as Float, leaves
        // the stored entry as it was, and the editor is still applied.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Number) value).longValue());
        }
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so the caller is not blocked and gets no failure report.
        editor.apply();
    }
}
