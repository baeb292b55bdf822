/*
 * Embeds a web page in a fragment. findViews finds the web view, and initData sets it up with a
 * WebFragmentClient and loads the URL from the JSON under intentJsonParam in the arguments. If the
 * layout has no such view, webView stays null and nothing is set up.
 */
package com.zaldanex.allclass.lib_common.web

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.web.settings.WebSettings2
import com.zaldanex.allclass.lib_common.web.view.LangWebView

/**
 * fragment类型的webview, 方便使用
 */
class WebFragment : BaseFragment() {

    var webView: LangWebView? = null

    override fun provideLayoutResId(): Int {
        return R.layout.content_web
    }

    override fun findViews(rootView: View?) {
        super.findViews(rootView)

        webView = findViewById(R.id.id_content_webview) as LangWebView?
    }

    override fun initData() {
        super.initData()

        webView?.let { v ->
            v.initialize(
                this@WebFragment.context,
                WebFragmentClient(v,
                    v.findViewById(R.id.id_com_status),
                    webView!!,
                    this@WebFragment),
                WebSettings2()
                    .withDomStorage(false)
                    .withJsEnabled(true)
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

            // Nothing loads if the arguments, the JSON or its url are missing or cannot be parsed.
            intent?.url?.let {
                v.loadPage(it)
            }
        }

    }

    companion object {
        /**
         * Unlike WebDialog.newInstance, this block gets the Bundle as a parameter instead of as
         * its receiver.
         */
        fun newInstance(block: (Bundle) -> Any): WebFragment {
            val f = WebFragment()
            val args = Bundle()
            block(args)
            f.arguments = args
            return f
        }
    }
}
