/*
 * Configures a WebView that talks to page scripts through a JsBridge and forwards page events to a
 * JsBridgeListener, such as WebStatusController. initialize must run first: it makes sure the
 * listener has a config, builds and registers the bridge, applies WebSettings2 values, and
 * installs the chrome and view clients. loadPage stamps and loads URLs and tells the listener a
 * load is starting. URLs that don't start with "http" are sent to other apps as intents instead of
 * being loaded. Plugin data comes back through the PluginCallback methods and is pushed into the
 * page with JsInvoker, and release undoes the bridge wiring.
 */
package com.zaldanex.allclass.lib_common.web.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zaldanex.allclass.lib_common.AppConfig
import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.web.WebBridgeHelper
import com.zaldanex.allclass.lib_common.web.callback.PluginCallback
import com.zaldanex.allclass.lib_common.web.callback.WebPageListener
import com.zaldanex.allclass.lib_common.web.callback2.JsBridge
import com.zaldanex.allclass.lib_common.web.callback2.JsBridgeListener
import com.zaldanex.allclass.lib_common.web.callback2.JsInvoker
import com.zaldanex.allclass.lib_common.web.callback2.PluginInfo
import com.zaldanex.allclass.lib_common.web.presenter.WebPresenter
import com.zaldanex.allclass.lib_common.web.settings.WebSettings2
import java.net.URISyntaxException

class LangWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RoundWebView(context, attrs, defStyleAttr), PluginCallback {
    /**
     * Created in initialize and exposed to scripts under WebBridgeHelper.bridgeName. release
     * checks its logged-out state before tearing it down.
     */
    private var bridge: JsBridge? = null
    /**
     * Stays null until initialize runs, so client callbacks that fire earlier reach no listener.
     */
    var jsSpecialUi: JsBridgeListener? = null
    private var ignoreSslErrors = false
    private var loadOnStart = false
    var enableClickPass = false
    /**
     * Created only when the listener has no config of its own. release logs it out and unregisters
     * it.
     */
    var singleWebPendantPresenter: WebPresenter? = null
    private var viewConfig: WebPageListener? = null
    private var currentUrl: String? = null
    private var title: String? = null

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    fun initialize(
        context: Context, jsUiListener: JsBridgeListener, websetting: WebSettings2
    ) {
        // The listener gets a config before JsBridge is built from it, so getWebConfig is non-null
        // from here on. An existing presenter is reused rather than replaced.
        if (jsUiListener.getWebConfig() == null) {
            if (singleWebPendantPresenter == null) {
                singleWebPendantPresenter = WebPresenter(this)
            }
            jsUiListener.setWebConfig(singleWebPendantPresenter!!)
        }
        ignoreSslErrors = websetting.ignoreSslErrors
        loadOnStart = websetting.loadOnStart
        jsSpecialUi = jsUiListener
        bridge = JsBridge(context, jsUiListener, this, websetting.viewId)
        enableClickPass = websetting.enableClickPass
        viewConfig = websetting.plugin
        settings.setSupportZoom(websetting.supportZoom) //启动缩放支持,这行代码如果不设置为true，后面的就不起作用了
        settings.builtInZoomControls = websetting.builtInZoomControls
        settings.displayZoomControls = websetting.displayZoomControls //是否显示缩放按钮，默认false
        settings.javaScriptEnabled = true // 是否允许执行JS，默认为false。设置true时，会提醒可能造成XSS漏洞
        settings.domStorageEnabled = true // 开启 DOM storage 功能
        settings.blockNetworkImage = false // 是否阻止网络图像
        settings.loadWithOverviewMode = true // 设置webview推荐使用的窗口
        settings.textZoom = 100 // 设置文本的缩放百分比，默认为100
        settings.defaultTextEncodingName = websetting.encoding // 设置默认的文本编码名称，以便在解码html页面时使用，默认是UTF-8
        isHorizontalScrollBarEnabled = websetting.horizontalScrollBarEnabled // 水平滚动条是否可用
        isVerticalScrollBarEnabled = websetting.verticalScrollBarEnabled // 垂直滚动条是否可用
        settings.setGeolocationEnabled(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportMultipleWindows(true)
        settings.savePassword = true
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        // Every load goes to the network. Together with the CLIENT_STAMP parameter, this keeps
        // repeated loads from being served stale copies.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.mediaPlaybackRequiresUserGesture = false
        // 只支持Chrome调试
        if (AppConfig.currentMode != AppConfig.initialMode) {
            setWebContentsDebuggingEnabled(true)
        }
        // 设置UA
        if (TextUtils.isEmpty(websetting.userAgent)) {
            settings.userAgentString = WebBridgeHelper.getUserAgent(this)
        } else {
            settings.userAgentString = websetting.userAgent
        }
        // 设置背景色
        if (websetting.transparent) {
            this.setBackgroundColor(Color.TRANSPARENT)
        }

        // Registered during initialize, so the interface is in place before any page loaded
        // through loadPage runs its scripts.
        addJavascriptInterface(bridge, WebBridgeHelper.bridgeName)

        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // WebStatusController uses this to hide its loading view once progress reaches 90.
                jsSpecialUi?.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // Caches the page title on the view, then passes the same value to the listener.
                this@LangWebView.title = title
                jsSpecialUi?.onNavigated(title)
            }
        }
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                jsSpecialUi?.onPageUpdate(view, url)
                // The init JSON is pushed again after every finished page, including later
                // navigations. onInfoReceived can also re-send it on request.
                JsInvoker.setInitInfo(this@LangWebView, WebBridgeHelper.getInitJson())
            }

            override fun onReceivedError(
                view: WebView, request: WebResourceRequest, error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                val listener = jsSpecialUi
                // Only main-frame failures are reported, so a failed image or script doesn't
                // replace the page with an error view. The URL passed is the view's current url,
                // not the request's, and errorMsg is null, so getWebErrDes falls back to its
                // default text.
                if (listener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame) {
                    listener.onReceivedError(
                        context, url, request, error, null
                    )
                }
            }

            override fun onReceivedSslError(
                view: WebView, handler: SslErrorHandler, error: SslError
            ) {
                // 证书错误交由系统默认处理
                super.onReceivedSslError(view, handler, error)
            }

            override fun onRenderProcessGone(
                view: WebView, detail: RenderProcessGoneDetail
            ): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    (view.parent as? ViewGroup)?.removeView(view)
                    view.destroy()
                    return true
                }
                return false
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The "http" prefix also covers "https", so both kinds of URL stay in this
                // WebView, since returning false lets it load them itself.
                if (url!!.startsWith("http") || url.startsWith("https:")) {
                    return false
                }
                if (url.startsWith("intent://")) {
                    try {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            // Clearing the component and selector means the intent can't name a
                            // target directly; it resolves only through its action, category and
                            // data.
                            intent.component = null
                            intent.selector = null
                            val packageManager = context.packageManager
                            // 检查是否有应用能够处理这个Intent
                            val info = packageManager.resolveActivity(
                                intent, PackageManager.MATCH_DEFAULT_ONLY
                            )
                            // If no activity matches, the page's browser_fallback_url extra is
                            // opened with ACTION_VIEW. If that extra is missing, nothing opens,
                            // but true is still returned.
                            if (info != null) {
                                context.startActivity(intent)
                            } else {
                                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                                if (!fallbackUrl.isNullOrEmpty()) {
                                    val fallbackIntent = Intent(
                                        Intent.ACTION_VIEW, Uri.parse(fallbackUrl)
                                    )
                                    context.startActivity(fallbackIntent)
                                }
                            }
                            return true
                        }
                    } catch (e: URISyntaxException) {
                    }
                } else if (url.isNotEmpty()) {
                    // Other non-empty schemes, such as tel: or mailto:, are handed to ACTION_VIEW,
                    // and any failure to start an activity is swallowed. These URLs, an empty URL
                    // and an intent URL that won't parse all reach the final return true, so the
                    // WebView never loads them.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        this@LangWebView.context.startActivity(intent)
                    } catch (e: Throwable) {
                    }
                }
                return true
            }
        }
    }

    /**
     * A null url is ignored. The listener is told first (WebStatusController shows loading), the
     * stamped URL is recorded, and then loading starts.
     */
    fun loadPage(url: String?) {
        url?.let {
            val nUrl = appendClientStamp(WebBridgeHelper.resolveUrl(url))
            jsSpecialUi?.setTitle(nUrl)
            currentUrl = nUrl
            loadUrl(nUrl)
        }
    }

    /**
     * The presenter logs out only when the bridge reports a logout. After release the JS interface
     * is gone and JavaScript is off, but destroy() is not called here.
     */
    fun release() {
        if (bridge != null && bridge!!.isLoggedOut()) {
            singleWebPendantPresenter?.logout()
        }
        singleWebPendantPresenter?.unregister()
        viewConfig = null
        clearSslPreferences()
        clearFormData()
        clearHistory()
        removeAllViews()
        clearMatches()
        WebBridgeHelper.bridgeName?.let {
            removeJavascriptInterface(it)
        }
        bridge?.release()
        settings?.javaScriptEnabled = false
    }

    override fun onCallbackResult(type: String?, isRegistered: Boolean, typeIds: List<String>) {
    }

    override fun onPluginsLoaded(plugins: MutableList<PluginEntity>) {
    }

    override fun onInfoReceived(info: PluginInfo) {
        // The handler name "-100" makes the page receive the init JSON again; every other
        // handler's info goes to JsInvoker.updateData.
        if (info.handlerName == "-100") {
            JsInvoker.setInitInfo(this, WebBridgeHelper.getInitJson())
        } else JsInvoker.updateData(this, info)
    }

    /**
     * A URL already containing "CLIENT_STAMP" anywhere is returned unchanged. If currentTimeMillis
     * is 123456, the stamp is 12, so "a/b" becomes "a/b?CLIENT_STAMP=12" and "a/b?x=1" becomes
     * "a/b?x=1&CLIENT_STAMP=12". The stamp changes every 10 seconds, so loads within the same
     * 10-second window share a URL.
     */
    fun appendClientStamp(url: String): String {
        if (url.contains("CLIENT_STAMP")) return url
        val curTime = System.currentTimeMillis() / 10000

        return if (url.contains("?")) String.format("%s&CLIENT_STAMP=%s", url, curTime)
        else String.format("%s?CLIENT_STAMP=%s", url, curTime)
    }
}
