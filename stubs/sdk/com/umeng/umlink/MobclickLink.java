// Stand-in for the Umeng U-Link SDK's MobclickLink: reads an opened link's path and query parameters
// from the URI itself (there is no link service to ask) and hands them to the listener on the main
// thread.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public final class MobclickLink {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MobclickLink() {
    }

    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (listener == null || uri == null) {
            return;
        }
        if (context == null) {
            mainHandler.post(() -> listener.onError("context is null"));
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                params.put(name, value == null ? "" : value);
            }
        }
        final String path = uri.getPath() == null ? "" : uri.getPath();
        mainHandler.post(() -> listener.onLink(path, params));
    }
}
