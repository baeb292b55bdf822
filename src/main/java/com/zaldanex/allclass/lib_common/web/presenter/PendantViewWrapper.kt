package com.zaldanex.allclass.lib_common.web.presenter

import com.zaldanex.allclass.lib_common.web.callback.WebBridgeCallback
import com.zaldanex.allclass.lib_common.web.callback2.JPluginObject

/**
 * Pairs a callback with a JPluginObject. notifyPresenter passes pluginObject.plugins on each call.
 */
data class PendantViewWrapper(var presenter: WebBridgeCallback, var pluginObject: JPluginObject) {

    /**
     * 通知子View
     */
    fun notifyPresenter() {
        presenter?.onPluginsLoaded(pluginObject.plugins)
    }

    override fun toString(): String {
        return "PendantViewWrapper(iWebpendantPresenter=$presenter, jPluginObject=$pluginObject)"
    }

}
