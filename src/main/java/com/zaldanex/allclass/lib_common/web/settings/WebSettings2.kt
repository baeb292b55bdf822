/*
 * Holds mutable web view options with defaults, plus string result codes and two mode values
 * shared through the companion. Each with* setter assigns one field and returns the same instance
 * so calls chain. Fields without a setter, such as loadOnStart or ignoreSslErrors, are set
 * directly. No setter checks its value.
 */
package com.zaldanex.allclass.lib_common.web.settings

import com.zaldanex.allclass.lib_common.web.callback.WebPageListener

class WebSettings2 {

    var cacheEnabled = false
    /**
     * Stored as given by withRetryCount, and negative values are not rejected here.
     */
    var retryCount = 0
    var encoding = "UTF-8"
    var jsEnabled = true
    var domStorage = false
    /**
     * Defaults to MODE_ONE, but withCacheMode accepts any Int, not only the companion modes.
     */
    var cacheMode = MODE_ONE
    var saveFormData = false
    var supportZoom = true
    var displayZoomControls = true
    var loadWithOverviewMode = true
    var userAgent: String? = null
    var loadsImagesAutomatically = true
    /**
     * Defaults to MODE_TWO; this is separate from the Boolean mixedContent, and each has its own
     * setter.
     */
    var mixedContentMode = MODE_TWO
    var allowFileAccess = true
    var geolocationEnabled = true
    var databaseEnabled = true
    var mixedContent = false
    var useWideViewPort = true
    var supportMultipleWindows = true
    /**
     * Nullable, so withCookie(null) clears a previously set cookie.
     */
    var cookie: String? = null
    var allowUniversalAccess = false
    var allowContentAccess = false
    var plugin: WebPageListener? = null
    /**
     * Key of the page's JS bridge (pendants: the plugin's view_id).
     */
    var viewId: String? = null
    var transparent = false
    var ignoreSslErrors = false
    var loadOnStart = false
    var enableClickPass = false
    var builtInZoomControls = false
    var horizontalScrollBarEnabled = false
    var verticalScrollBarEnabled = false
    /**
     * Reads supportMultipleWindows, so it reflects any withSupportMultipleWindows call.
     */
    fun isSupportMultipleWindowsEnabled(): Boolean {
        return supportMultipleWindows
    }
    /**
     * Example chain: WebSettings2().withJsEnabled(false).withCacheMode(MODE_TWO) returns the same
     * object with both fields changed.
     */
    fun withLoadsImagesAutomatically(loads: Boolean): WebSettings2 {
        loadsImagesAutomatically = loads
        return this
    }

    fun withAllowUniversalAccess(allow: Boolean): WebSettings2 {
        allowUniversalAccess = allow
        return this
    }

    fun withUseWideViewPort(useWide: Boolean): WebSettings2 {
        useWideViewPort = useWide
        return this
    }

    fun withAllowFileAccess(allow: Boolean): WebSettings2 {
        allowFileAccess = allow
        return this
    }

    fun withJsEnabled(enabled: Boolean): WebSettings2 {
        jsEnabled = enabled
        return this
    }

    fun withAllowContentAccess(allow: Boolean): WebSettings2 {
        allowContentAccess = allow
        return this
    }

    fun withMixedContent(content: Boolean): WebSettings2 {
        mixedContent = content
        return this
    }

    fun withGeolocationEnabled(enabled: Boolean): WebSettings2 {
        geolocationEnabled = enabled
        return this
    }

    fun withDatabaseEnabled(enabled: Boolean): WebSettings2 {
        databaseEnabled = enabled
        return this
    }

    fun withDomStorage(domStorage: Boolean): WebSettings2 {
        this.domStorage = domStorage
        return this
    }

    fun withSupportZoom(support: Boolean): WebSettings2 {
        supportZoom = support
        return this
    }

    fun withLoadWithOverviewMode(overview: Boolean): WebSettings2 {
        loadWithOverviewMode = overview
        return this
    }

    fun withSupportMultipleWindows(support: Boolean): WebSettings2 {
        supportMultipleWindows = support
        return this
    }

    fun withCacheMode(mode: Int): WebSettings2 {
        cacheMode = mode
        return this
    }

    fun withCookie(cookie: String?): WebSettings2 {
        this.cookie = cookie
        return this
    }

    fun withCacheEnabled(enabled: Boolean): WebSettings2 {
        cacheEnabled = enabled
        return this
    }

    fun withDisplayZoomControls(display: Boolean): WebSettings2 {
        displayZoomControls = display
        return this
    }

    fun withSaveFormData(save: Boolean): WebSettings2 {
        saveFormData = save
        return this
    }

    fun withRetryCount(count: Int): WebSettings2 {
        retryCount = count
        return this
    }

    fun withUserAgent(agent: String?): WebSettings2 {
        userAgent = agent
        return this
    }

    fun withMixedContentMode(mode: Int): WebSettings2 {
        mixedContentMode = mode
        return this
    }

    /**
     * The string is not checked against any charset list.
     */
    fun withEncoding(encoding: String): WebSettings2 {
        this.encoding = encoding
        return this
    }

    /**
     * Passing null clears the bridge key.
     */
    fun withViewId(viewId: String?): WebSettings2 {
        this.viewId = viewId
        return this
    }

    fun withTransparent(transparent: Boolean): WebSettings2 {
        this.transparent = transparent
        return this
    }

    fun withPlugin(plugin: WebPageListener?): WebSettings2 {
        this.plugin = plugin
        return this
    }

    companion object {
        /**
         * WebPresenter.isValidUrl always passes CODE_FAIL and CODE_FAIL_NEG, whatever plugins are
         * registered.
         */
        const val CODE_FAIL = "-1"
        /**
         * CODE_RETRY, CODE_RETRY_ALT and CODE_OK are plain strings, and nothing in this class
         * reads them.
         */
        const val CODE_RETRY = "104"
        const val CODE_RETRY_ALT = "105"
        const val CODE_FAIL_NEG = "-100"
        const val CODE_OK = "100"
        const val MODE_ONE = 1
        const val MODE_TWO = 2
    }
}
