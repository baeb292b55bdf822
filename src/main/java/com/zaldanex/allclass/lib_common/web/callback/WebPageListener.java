/*
 * Single-method callback that receives the WebView and its URL, both non-null, when loading ends.
 */
package com.zaldanex.allclass.lib_common.web.callback;

import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

public interface WebPageListener {
    /**
     * @description 页面加载结束
     * */
    void onPageFinished(@NotNull WebView view, @NotNull String url);
}
