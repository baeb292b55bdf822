/*
 * Binds the fragment's waiting and content views to WebStatusController's default handling and
 * adds no behaviour beyond keeping the fragment.
 */
package com.zaldanex.allclass.lib_common.web

import android.webkit.WebView
import com.zaldanex.allclass.lib_basecore.view.CommonPageStatusView
import com.zaldanex.allclass.lib_common.web.callback2.WebStatusController
import com.zaldanex.allclass.lib_common.web.view.LangWebView

class WebFragmentClient(
    webView: LangWebView,
    waitingView: CommonPageStatusView?,
    contentView: WebView,
    private val fragment: WebFragment
) : WebStatusController(waitingView, contentView) {

}
