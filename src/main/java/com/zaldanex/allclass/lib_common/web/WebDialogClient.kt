/*
 * Ties the dialog's web status handling to the dialog itself: it reports a parent window type of 1
 * and closes the dialog when the page asks.
 */
package com.zaldanex.allclass.lib_common.web

import android.webkit.WebView
import com.zaldanex.allclass.lib_basecore.view.CommonPageStatusView
import com.zaldanex.allclass.lib_common.web.callback2.WebStatusController
import com.zaldanex.allclass.lib_common.web.view.LangWebView

class WebDialogClient(
    webView: LangWebView,
    waitingView: CommonPageStatusView?,
    contentView: WebView,
    private val dialog: WebDialog
) : WebStatusController(waitingView, contentView) {

    override fun getParentWindowType(): Int {
        return 1
    }

    override fun onClose() {
        super.onClose()
        // Dismissal runs only while the dialog is visible, and it allows state loss so that it
        // still works after the state is saved.
        if (dialog.isVisible) {
            dialog.dismissAllowingStateLoss()
        }
    }
}
