/*
 * Gathers what the app shares with its web pages: the JavaScript bridge name, live info cached in
 * liveInfo, a user agent, an init JSON with user, live and client data, and URLs made absolute
 * against the H5 domain.
 */
package com.zaldanex.allclass.lib_common.web

import android.webkit.WebView
import com.google.gson.Gson
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.ClientEntity
import com.zaldanex.allclass.lib_common.beans.WebInitEntity
import com.zaldanex.allclass.lib_common.beans.WebLiveInfo
import com.zaldanex.allclass.lib_common.net.DomainManager
import com.zaldanex.allclass.lib_common.util.DeviceUtils
import java.util.Locale

object WebBridgeHelper {
    private const val BRIDGE_NAME = "WKWebViewJavascriptBridge"

    val bridgeName: String?
        get() = BRIDGE_NAME

    var liveInfo: WebLiveInfo? = null

    /**
     * Appends the client name straight onto the WebView's agent string with no separator, and
     * returns "exception" when settings is null.
     */
    fun getUserAgent(view: WebView): String {
        val settings = view.settings
        return if (settings != null) {
            settings.userAgentString + AppLifecycleTracker.instance.clientName
        } else {
            "exception"
        }
    }

    /**
     * Returns an empty string when liveInfo is unset; otherwise its Gson JSON, falling back to an
     * empty object's JSON.
     */
    fun getLiveInfoJson(): String = liveInfo?.let {
        val gson = Gson()
        gson.toJson(it) ?: gson.toJson(Any())
    } ?: ""

    fun getInitJson(): String {
        val entity = WebInitEntity()
        entity.user = AuthSession.authUser
        liveInfo?.let { entity.live = it }
        val client = ClientEntity()
        client.version = AppLifecycleTracker.instance.versionName
        client.from = AppLifecycleTracker.instance.clientName
        client.locale = Locale.getDefault().country.orEmpty()
        // A missing device id becomes an empty string.
        client.imei = DeviceUtils.getDeviceId(AppLifecycleTracker.instance.context) ?: ""
        entity.client = client
        val gson = Gson()
        return gson.toJson(entity) ?: gson.toJson(Any())
    }

    /**
     * Any url starting with "http", "https" included, is returned as is. Otherwise exactly one
     * slash joins domain and path: domain "D/" with "/p" gives "D/p", and domain "D" with "p"
     * gives "D/p".
     */
    fun resolveUrl(url: String): String {
        if (url.startsWith("http")) return url
        var domain = DomainManager.getH5Domain()
        return if (domain.endsWith("/")) {
            if (url.startsWith("/")) {
                domain.substring(0, domain.length - 1) + url
            } else {
                domain + url
            }
        } else {
            if (url.startsWith("/")) domain + url else "$domain/$url"
        }
    }

    fun setBalance(balance: Double) {
        AuthSession.authUser?.balance = balance
    }
}
