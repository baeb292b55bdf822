/*
 * Defines the callbacks through which a host receives what JsBridge reports from the page. It also
 * carries members that take WebView progress, URL and error details, plus a getter and setter for
 * a WebBridgeCallback configuration. Calls about one page carry a view id, which JsBridge fills
 * with its key.
 */
package com.zaldanex.allclass.lib_common.web.callback2

import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.zaldanex.allclass.lib_common.beans.AlbumActionEntity
import com.zaldanex.allclass.lib_common.beans.ImmersiveEntity
import com.zaldanex.allclass.lib_common.beans.RightTitleEntity
import com.zaldanex.allclass.lib_common.web.callback.WebBridgeCallback

interface JsBridgeListener {
    fun getParentWindowType(): Int
    fun setTitle(title: String)
    fun onClose()
    fun onWebHidden(viewId: String?)
    fun onBodySizeChanged(viewId: String?, width: Int, height: Int)
    fun onAlbumAction(entity: AlbumActionEntity)
    fun onRightTitleChanged(entity: RightTitleEntity?)
    fun onImmersiveChanged(entity: ImmersiveEntity)
    fun onProgressChanged(view: WebView, newProgress: Int)
    fun onPageUpdate(view: WebView, url: String)
    /**
     * errorMsg defaults to null, so callers may omit it; failingUrl, request and error are all
     * nullable.
     */
    fun onReceivedError(
        context: Context,
        failingUrl: String?,
        request: WebResourceRequest?,
        error: WebResourceError?,
        errorMsg: String? = null
    )

    fun onNavigated(title: String?)
    fun getWebConfig(): WebBridgeCallback?
    fun setWebConfig(config: WebBridgeCallback)
    fun onMsgTypeRegistered(viewId: String?, registered: Boolean, msgTypesJson: String)
}
