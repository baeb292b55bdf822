/*
 * Builds the common request headers. The map is filled once on first use from the session, app
 * info and device properties, refreshHeaders later replaces the user id, token and device id, and
 * addHeaders returns a copy as OkHttp Headers. The writes and the copy lock headerMap, so a
 * request sees either all old or all new refreshed values.
 */
package com.zaldanex.allclass.lib_common.net

import android.os.Build
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.util.DeviceUtils
import okhttp3.Headers
import java.util.HashMap
import java.util.Locale

object CommonHeaders {

    private const val HEADER_USER_ID = "USER-PFID"
    private const val HEADER_USER_TOKEN = "USER-TOKEN"
    private const val HEADER_LOCALE = "LOCALE"
    private const val HEADER_APP_VERSION = "APP-VERSION"
    private const val HEADER_VERSION_CODE = "VERSION-CODE"
    private const val HEADER_APP_NAME = "APP-NAME"
    private const val HEADER_PLATFORM = "PLATFORM"
    private const val HEADER_APP_CHANNEL = "APP-CHANNEL"
    private const val HEADER_APP_SOURCE = "APP-SOURCE"
    private const val HEADER_DEVICE_ID = "MP-DEVICE-ID"
    private const val HEADER_BRAND = "MP-BRAND"
    private const val HEADER_MODELS = "MP-MODELS"
    private const val HEADER_OS_VERSION = "MP-OS-VERSION"
    private val headerMap = HashMap<String, String>()

    init {
        val locale = Locale.getDefault()
        headerMap[HEADER_USER_ID] = AuthSession.userId
        headerMap[HEADER_USER_TOKEN] = AuthSession.accessToken
        headerMap[HEADER_LOCALE] = locale.country ?: ""
        headerMap[HEADER_APP_VERSION] = AppContext.versionName
        headerMap[HEADER_VERSION_CODE] = AppContext.launchFlag.toString()
        headerMap[HEADER_APP_NAME] = AppContext.clientName
        headerMap[HEADER_PLATFORM] = "Android"
        headerMap[HEADER_APP_SOURCE] = "googleplay"
        headerMap[HEADER_APP_CHANNEL] = AppBootstrap.instance.appChannel
        headerMap[HEADER_BRAND] = Build.BRAND ?: ""
        headerMap[HEADER_MODELS] = Build.MODEL ?: ""
        headerMap[HEADER_OS_VERSION] = Build.VERSION.RELEASE ?: ""
        headerMap[HEADER_DEVICE_ID] = DeviceUtils.getDeviceId(AppContext.context) ?: ""
    }

    /**
     * The device id is read before taking the lock, so the lookup does not hold up addHeaders.
     */
    fun refreshHeaders() {
        val deviceId = DeviceUtils.getDeviceId(AppContext.context) ?: ""
        synchronized(headerMap) {
            headerMap[HEADER_USER_ID] = AuthSession.userId
            headerMap[HEADER_USER_TOKEN] = AuthSession.accessToken
            headerMap[HEADER_DEVICE_ID] = deviceId
        }
    }

    /**
     * 增加公共 Headers
     *
     * @param headers 请求 Header
     * @return 公共 Headers，若 headers 中的 USER-PFID、USER-TOKEN 非空则使用其值
     * @see Headers
     */
    fun addHeaders(headers: Headers?): Headers {
        val uid = headers?.get(HEADER_USER_ID)
        val token = headers?.get(HEADER_USER_TOKEN)
        // Copied under the lock, so the overrides below change only this request's headers and
        // never the shared map.
        val customHeaders: MutableMap<String, String> = synchronized(headerMap) { HashMap(headerMap) }
        // Only a non-empty value from the request wins; e.g. USER-TOKEN "abc" with USER-PFID ""
        // keeps the stored user id and sends token "abc".
        if (!uid.isNullOrEmpty()) {
            customHeaders[HEADER_USER_ID] = uid
        }
        if (!token.isNullOrEmpty()) {
            customHeaders[HEADER_USER_TOKEN] = token
        }
        // Only the common keys are returned; other headers of the argument are not copied.
        return Headers.of(customHeaders)
    }


}
