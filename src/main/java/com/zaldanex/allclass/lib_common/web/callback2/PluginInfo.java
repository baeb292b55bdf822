/*
 * Mutable holder pairing a handler name with its payload string. Both fields start as empty
 * strings, so the getters return non-null values before any setter runs. Each setter overwrites
 * its field in place.
 */
package com.zaldanex.allclass.lib_common.web.callback2;

import org.jetbrains.annotations.NotNull;

/**
 * @description 自定义方法对象
 * @param payload：业务数据
 * @param handlerName：方法名称
 */
public final class PluginInfo {
    @NotNull
    private String handlerName = "";
    @NotNull
    private String payload = "";

    @NotNull
    public final String getPayload() {
        return this.payload;
    }

    @NotNull
    public final String getHandlerName() {
        return this.handlerName;
    }

    public final void setPayload(@NotNull String payload) {
        this.payload = payload;
    }

    public final void setHandlerName(@NotNull String handlerName) {
        this.handlerName = handlerName;
    }
}
