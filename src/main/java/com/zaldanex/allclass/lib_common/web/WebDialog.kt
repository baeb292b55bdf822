/*
 * Shows a web page in a bottom pop-up dialog whose URL, background colour and height ratio come
 * from JSON stored under intentJsonParam in the fragment arguments. onCreateView sets up the web
 * view with a WebDialogClient and then loads the page or shows an error. onStart sizes the window
 * from the same JSON, which it parses a second time. When the dialog goes away, onDismiss tells
 * the page it closed and onDestroyView releases the view.
 */
package com.zaldanex.allclass.lib_common.web

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_basecore.utils.ColorUtils
import com.zaldanex.allclass.lib_common.web.callback2.JsInvoker
import com.zaldanex.allclass.lib_common.web.settings.WebSettings2
import com.zaldanex.allclass.lib_common.web.view.LangWebView
import kotlin.math.max
import kotlin.math.min

/**
 * 网页页面
 */
class WebDialog : BaseDialogFragment() {

    /**
     * Set in onCreateView and null before it.
     */
    private var webView: LangWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.bottom_pop_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.content_web, container, false)
        this.webView = rootView.findViewById(R.id.id_content_webview)

        webView?.let { v ->
            v.setCornerRadii(
                12f,
                12f,
                0f,
                0f
            )
            // Unlike the activity and the fragment, this setup turns JavaScript off and DOM
            // storage on.
            v.initialize(
                v.context,
                WebDialogClient(v,
                    rootView.findViewById(R.id.id_com_status),
                    v,
                    this@WebDialog),
                WebSettings2()
                    .withDomStorage(true)
                    .withJsEnabled(false)
                    .withSupportZoom(true)
            )

            val intent = arguments?.run {
                val json = getString("intentJsonParam")
                try {
                    if (null != json) {
                        Gson().fromJson<WebIntent>(json, object : TypeToken<WebIntent>() {}.type)
                    } else null
                } catch (e: Exception) {
                    null
                }
            }

            // Invalid or missing JSON shows the error string in place of the page. The background
            // colour falls back to 0 when it cannot be parsed.
            if (null != intent) {
                v.setBackgroundColor(
                    ColorUtils.parseColorOrDefault(intent.backgroundcolor, 0)
                )
                v.loadPage(intent.url)
            } else {
                webView?.jsSpecialUi?.onReceivedError(
                    v.context, "", null,null, v.context.getString(R.string.err_web_param)
                )
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView?.release()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Tells the page the web view is closing whenever the dialog goes away, by any route.
        webView?.let { JsInvoker.closeWebview(it) }
    }

    override fun onStart() {
        super.onStart()
        val screenHeight = ScreenUtils.getScreenHeight(context).toFloat()
        var height = screenHeight * 0.5

        var entity: WebIntent? = null

        var heightRatio = 1f
        arguments?.let { args ->
            args.getString("intentJsonParam")?.let { json ->
                try {
                    val type = object : TypeToken<WebIntent>() {}.type
                    entity = Gson().fromJson<WebIntent>(json, type)
                } catch (e: Exception) { }
            }

            // Height is screenHeight × heightRatio, clamped to the range 50 to screenHeight. For
            // example, a 2000 screen with ratio 0.4 gives 800, and ratio 0.01 gives 20, which is
            // raised to 50.
            if (null != entity) {
                entity?.let {
                    heightRatio = it.heightRatio.toFloat()
                    height = max(50f, min(screenHeight * it.heightRatio.toFloat(), screenHeight)).toDouble()
                }
            }
        }

        // A ratio of 1 or more makes the dialog full height, and so does missing JSON, because
        // heightRatio then stays 1.
        setBottomPopupAttr(
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (heightRatio >= 1f) ViewGroup.LayoutParams.MATCH_PARENT else height.toInt(),
            0.25f
        )
    }

    companion object {
        /**
         * The block runs with the new Bundle as receiver, so callers put intentJsonParam there
         * before it becomes the arguments.
         */
        fun newInstance(block: Bundle.() -> Any): WebDialog {
            val f = WebDialog()
            val args = Bundle()
            block(args)
            f.arguments = args
            return f
        }
    }
}
