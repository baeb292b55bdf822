/*
 * Tracks which plugin message types a web page may use and relays bridge events to a parent
 * PluginCallback. Construction registers the instance with WebMessageHub, so it receives events
 * until unregister is called. addPlugin and onCallbackResult fill pluginMap, which isValidUrl then
 * reads, while pluginIds is fixed at construction and answers isValidCode.
 */
package com.zaldanex.allclass.lib_common.web.presenter

import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.JsonUtils
import com.zaldanex.allclass.lib_common.web.WebMessageHub
import com.zaldanex.allclass.lib_common.web.callback.PluginCallback
import com.zaldanex.allclass.lib_common.web.callback.WebBridgeCallback
import com.zaldanex.allclass.lib_common.web.callback2.PluginInfo
import com.zaldanex.allclass.lib_common.web.settings.WebSettings2.Companion.CODE_FAIL
import com.zaldanex.allclass.lib_common.web.settings.WebSettings2.Companion.CODE_FAIL_NEG

open class WebPresenter(var parentView: PluginCallback, code: Int = 0) : WebBridgeCallback {
    //已安装插件
    private val pluginMap = HashMap<String, Int>()
    private val pluginIds = ArrayList<Int>()

    /**
     * Id 1 is always accepted and a nonzero code adds a second id, so code 7 gives [1, 7] and code
     * 0 gives just [1].
     */
    init {
        pluginIds.add(1)
        if (0 != code) pluginIds.add(code)
        WebMessageHub.addListener(this)
    }


    override fun logout() {
        val ac = AppLifecycleTracker.instance.currentActivity
        // Does nothing without a live activity, because the route call needs one; routeParser must
        // also be set or the !! throws.
        if (ac != null && !ac.isFinishing) {
            AuthSession.logout()
            val actionParams = ActionEntity().also { entity ->
                entity.id = ActionCodes.actionCode10
            }
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(ac, actionParams)
        }
    }

    override fun onPluginsLoaded(plugins: List<PluginEntity>) {

    }

    /**
     * 从消息中心注销
     */
    fun unregister() {
        WebMessageHub.removeListener(this)
    }

    /**
     * 添加插件
     */
    fun addPlugin(pluginId: String) {
        // Keeps an existing entry, so a type already marked 0 by a successful callback is not
        // reset to 1.
        if (!pluginMap.containsKey(pluginId)) {
            pluginMap[pluginId] = 1
        }
    }


    override fun onCallbackResult(name: String?, result: Boolean, msgTypesJson: String?) {
        // Any parse or callback exception is swallowed, and entries handled before it stay
        // changed.
        kotlin.runCatching {
            val msgTypes = JsonUtils.fromJson<List<String?>>(
                msgTypesJson,
                object : TypeToken<List<String>>() {}.type
            )
            msgTypes?.takeIf {
                it.isNotEmpty()
            }?.forEach {
                if (it.isNullOrEmpty()) return@forEach
                if (result) {
                    pluginMap[it] = 0
                } else {
                    //安装失败,移除
                    if (pluginMap.containsKey(it)) {
                        pluginMap.remove(it)
                    }
                }


                // Runs once per non-empty entry, each time with the whole list: for ["a", "", "b"]
                // the parent gets two calls.
                parentView.onCallbackResult(name, result, msgTypes)
            }


        }

    }

    override fun onInfoReceived(msg: PluginInfo) {
        //找到父View
        parentView?.onInfoReceived(msg)
    }

    override fun isValidUrl(url: String): Boolean {
        //不拦截"-1"
        if (url == CODE_FAIL || url == CODE_FAIL_NEG) return true
        return pluginMap.containsKey(url)
    }

    override fun isValidCode(code: Int): Boolean {
        return pluginIds.indexOf(code) >= 0
    }

}
