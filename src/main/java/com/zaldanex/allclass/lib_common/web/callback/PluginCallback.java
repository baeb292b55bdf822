/*
 * Declares the events a plugin host reports: a received PluginInfo, the result of a named callback
 * with a status flag and a list of messages, and the loaded list of PluginEntity beans.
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
public interface PluginCallback {

    void onInfoReceived(@NotNull PluginInfo pluginInfo);

    void onCallbackResult(@Nullable String callbackName, boolean status, @NotNull List<String> message);

    void onPluginsLoaded(@NotNull List<PluginEntity> beans);
}
