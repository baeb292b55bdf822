/*
 * Mirrors the events of PluginCallback, but each result carries a single nullable message string.
 * It also adds yes/no checks on an int code and on a URL, plus a logout action, all of which
 * implementers supply.
 */
package com.zaldanex.allclass.lib_common.web.callback;

import com.zaldanex.allclass.lib_common.beans.PluginEntity;
import com.zaldanex.allclass.lib_common.web.callback2.PluginInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 所有插件的回调接口｜事件
 */
public interface WebBridgeCallback {
    void onInfoReceived(@NotNull PluginInfo pluginInfo);

    void onCallbackResult(@Nullable String callbackName,
                          boolean status,
                          @Nullable String message);

    void onPluginsLoaded(@NotNull List<PluginEntity> beans);

    boolean isValidCode(int code);

    boolean isValidUrl(@NotNull String url);

    void logout();
}
