/*
 * Presenter that keeps WebPresenter's handling of loaded plugins, which is empty there, and then
 * forwards the plugin list to its parent view.
 */
package com.zaldanex.allclass.lib_common.web.presenter

import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.web.callback.PluginCallback

class PluginPresenter(parentView: PluginCallback, code: Int = 0) : WebPresenter(parentView, code) {
    override fun onPluginsLoaded(plugins: List<PluginEntity>) {
        super.onPluginsLoaded(plugins)
        parentView?.onPluginsLoaded(plugins)
    }
}
