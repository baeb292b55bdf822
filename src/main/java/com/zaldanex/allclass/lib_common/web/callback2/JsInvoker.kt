/*
 * Builds javascript: calls to fixed global functions on the page and runs them in a WebView. The
 * init and album JSON are escaped into single-quoted JS literals first. Every public entry point
 * funnels into evaluateScript, which picks evaluateJavascript or loadUrl by API level. Most entry
 * points return early on a null WebView.
 */
package com.zaldanex.allclass.lib_common.web.callback2

import android.os.Build
import android.webkit.WebView

import com.google.gson.Gson
import com.zaldanex.allclass.lib_common.beans.AlbumCallback

/**
 * JS 桥接调用类
 * 封裝 Android Native 向 H5 注入回调事件的通用方法
 */
object JsInvoker {

    /**
     * 注入初始化信息
     */
    @JvmStatic
    fun setInitInfo(bridge: WebView?, jsonInfo: String?) {
        if (bridge == null) return
        // A null jsonInfo escapes to null, and the template prints it, so the page receives the
        // string 'null'.
        evaluateScript(bridge, "javascript:JSSetInitInfo('${escapeJsString(jsonInfo)}')")
    }

    /**
     * 相冊選擇結果回調
     */
    @JvmStatic
    fun callPhotoAlbumCallback(
        bridge: WebView?,
        path: String,
        type: Int,
        timestamp: Int = 0
    ) {
        if (bridge == null) return
        val entity = AlbumCallback(type, path, timestamp)
        val gson = Gson()
        // Sends the escaped Gson JSON of AlbumCallback(type, path, timestamp) as one single-quoted
        // string argument.
        evaluateScript(
            bridge,
            "javascript:JSPhotoAlbumCallBack('${escapeJsString(gson.toJson(entity) ?: gson.toJson(Any()))}')"
        )
    }

    /**
     * 日歷訪問權限結果回調
     */
    @JvmStatic
    fun callCalendarAccess(bridge: WebView?, status: Int) {
        if (bridge == null) return
        // status is quoted, so the page receives it as a string, for example '1' rather than 1.
        evaluateScript(bridge, "javascript:JSCalendarAccessCallback('$status')")
    }

    /**
     * 關閉 WebView 層通知
     */
    @JvmStatic
    fun closeWebview(bridge: WebView?) {
        if (bridge == null) return
        evaluateScript(bridge, "javascript:JSCloseWebview()")
    }

    /**
     * 向 H5 發送通用數據更新
     */
    @JvmStatic
    fun updateData(bridge: WebView, pluginInfo: PluginInfo) {
        // payload is inserted unquoted and unescaped, so it must already be a valid JS expression
        // such as a JSON object.
        evaluateScript(bridge, "javascript:JSUpdateData(${pluginInfo.payload})")
    }

    /**
     * 安全执行 JavaScript（兼容所有API版本）
     * @param bridge WebView
     * @param script 要执行的JS代码
     */
    @JvmStatic
    fun evaluateScript(bridge: WebView?, script: String?) {
        // A null script returns early, and a null bridge is skipped by the safe calls below.
        if (script == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19及以上使用evaluateJavascript，无返回值
            bridge?.evaluateJavascript(script, null)
        } else {
            // API 18及以下使用loadUrl
            bridge?.loadUrl(script)
        }
    }

    /** 转义单引号 JS 字符串中的特殊字符，防止脚本注入 */
    private fun escapeJsString(value: String?): String? {
        // Backslashes are doubled first so that the escapes added afterwards are not doubled
        // again; for example, a'b becomes a\'b, and the two Unicode line separators are escaped
        // because they end a JS string literal.
        return value?.replace("\\", "\\\\")
            ?.replace("'", "\\'")
            ?.replace("\n", "\\n")
            ?.replace("\r", "\\r")
            ?.replace("\u2028", "\\u2028")
            ?.replace("\u2029", "\\u2029")
    }
}
