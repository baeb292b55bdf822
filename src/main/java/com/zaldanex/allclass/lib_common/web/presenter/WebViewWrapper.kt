/*
 * Pairs a WebBridgeCallback with one PluginInfo message so the message can be delivered later;
 * notifyPresenter hands it to the callback's onInfoReceived.
 */
package com.zaldanex.allclass.lib_common.web.presenter

import com.zaldanex.allclass.lib_common.web.callback.WebBridgeCallback
import com.zaldanex.allclass.lib_common.web.callback2.PluginInfo

data class WebViewWrapper(var presenter: WebBridgeCallback, var message: PluginInfo) {

    /**
     * 通知子View
     */
    fun notifyPresenter() {
        presenter?.onInfoReceived(message)
    }

    override fun toString(): String {
        return "WebViewWrapper(iWebpendantPresenter=$presenter, jMessage=$message)"
    }

}
