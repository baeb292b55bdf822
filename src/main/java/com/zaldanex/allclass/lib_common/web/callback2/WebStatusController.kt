/*
 * Switches a page between a status view and its WebView as web-page events arrive. setTitle shows
 * a loading state; a progress of 90 or more, or a finished page, hides the status view and reveals
 * the WebView; a load error shows an error image and message. When no status view is given, the
 * WebView stays visible in every state. Message-type registrations are passed on to the optional
 * WebBridgeCallback, and getWebErrDes builds the error text.
 */
package com.zaldanex.allclass.lib_common.web.callback2

import android.content.Context
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.zaldanex.allclass.lib_basecore.view.CommonPageStatusView
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.AlbumActionEntity
import com.zaldanex.allclass.lib_common.beans.ImmersiveEntity
import com.zaldanex.allclass.lib_common.beans.RightTitleEntity
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.web.callback.WebBridgeCallback

/**
 * statusView may be null; each visibility step checks it, so a controller without one only keeps
 * the WebView shown.
 */
open class WebStatusController(var statusView: CommonPageStatusView?, var webView: WebView, var callback: WebBridgeCallback? = null) : JsBridgeListener {
    override fun getParentWindowType(): Int = 0
    override fun getWebConfig(): WebBridgeCallback? = callback

    override fun setWebConfig(config: WebBridgeCallback) {
        callback = config
    }

    /**
     * LangWebView.loadPage calls this with the resolved URL just before loadUrl, so in practice it
     * marks the start of a load rather than a title change.
     */
    override fun setTitle(title: String) {
        webView?.setVisible(statusView == null)
        statusView?.showLoading(null)
        statusView?.setVisible(true)
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // This can fire before onPageUpdate and repeat several times. Both paths run the same hide
        // steps, so the first one wins and later calls change nothing.
        if(newProgress >= 90){
            statusView?.stopLoading()
            statusView?.setVisible(false)
            webView?.setVisible(true)
        }
    }

    override fun onPageUpdate(view: WebView, url: String) {
        statusView?.stopLoading()
        statusView?.setVisible(false)
        webView?.setVisible(true)
    }

    override fun onReceivedError(context: Context, failingUrl: String?, request: WebResourceRequest?, error: WebResourceError?, errorMsg: String?) {
        statusView?.stopLoading()
        statusView?.showErrorWithMessage(R.drawable.ic_status_error, getWebErrDes(error, errorMsg))
        statusView?.setVisible(true)
        // The WebView is hidden only when a status view exists to show the error instead.
        webView?.setVisible(statusView == null)
    }

    override fun onImmersiveChanged(entity: ImmersiveEntity) {

    }

    override fun onRightTitleChanged(entity: RightTitleEntity?) {

    }

    override fun onAlbumAction(entity: AlbumActionEntity) {
    }

    override fun onNavigated(title: String?) {
    }

    override fun onClose() {
    }

    override fun onMsgTypeRegistered(viewId: String?, registered: Boolean, msgTypesJson: String) {
        // Does nothing when no callback has been set.
        callback?.onCallbackResult(viewId, registered, msgTypesJson)
    }

    override fun onBodySizeChanged(viewId: String?, width: Int, height: Int) {
    }

    override fun onWebHidden(viewId: String?) {
    }

    /**
     * With errorMsg null, err starts as the R.string.err_web text. On API 23+ with error code -2
     * and an empty description, the result is that text plus "(-2)". With description D, it is
     * "D(-2)", and any errorMsg passed in is dropped. Below API 23 no code is appended.
     */
    open fun getWebErrDes(errorInfo: WebResourceError?, errorMsg: String? = null): String? {
        var err = errorMsg
        if (err.isNullOrEmpty()) {
            val appCon = AppLifecycleTracker.instance.context
            err = appCon.getString(R.string.err_web)
        }
        if (errorInfo == null) return err
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            err = if (errorInfo.description.isNullOrEmpty()) {
                err + "(" + errorInfo.errorCode + ")"
            } else {
                errorInfo.description.toString() + "(" + errorInfo.errorCode + ")"
            }
        }
        return err
    }
}
