/*
 * Turns a resource id string into the download URL of that resource, looked up through
 * ResourceManager. Every failure path returns an empty string rather than null.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar;

import com.zaldanex.allclass.lib_common.download.DownTaskEntity;
import com.zaldanex.allclass.lib_common.download.ResourceManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 根据资源 id 获取头像资源下载地址
 */
public final class AvatarUrlResolver {


    public static final AvatarUrlResolver INSTANCE = new AvatarUrlResolver();

    private AvatarUrlResolver() {
    }


    public @NotNull String resolveUrl(@Nullable String first) {
        if (null != first) {
            String url = "";
            try {
                // Long.parseLong throws NumberFormatException on non-numeric text. That, and any
                // Throwable from the lookup or from getRes(), is swallowed by the catch and leaves
                // url as "".
                final DownTaskEntity resource = ResourceManager.getResource(Long.parseLong(first));
                url = null != resource ? resource.getRes().getUrl() : "";
            } catch (Throwable th) {
                // id 无法解析或查询失败时返回空串
            }
            // Guards against getUrl() returning null, so the @NotNull return holds.
            if (null == url) return "";
            return url;
        }
        return "";
    }
}
