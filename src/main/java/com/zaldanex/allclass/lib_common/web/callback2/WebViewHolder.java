/*
 * Holds a LangWebView through a WeakReference, so this holder does not keep the view alive.
 * getWebView returns null when nothing was set, when null was passed, or after the view has been
 * garbage collected.
 */
package com.zaldanex.allclass.lib_common.web.callback2;

import com.zaldanex.allclass.lib_common.web.view.LangWebView;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.Nullable;

/**
 * @description H5容器
 */
public final class WebViewHolder {

    private WeakReference < LangWebView> webView;

    public final void setWebView(@Nullable LangWebView view) {
        if (view == null) {
            webView = null;
        }
        webView = new WeakReference<>(view);

    }
    @Nullable
    public final LangWebView getWebView() {
        // A reference made from a null view also returns null from get(), so passing null and
        // never setting give the same result.
        return (webView != null) ?  webView.get() :null;
    }
}
