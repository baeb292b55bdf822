/*
 * Top-level entry points that build or parse an ActionEntity and pass it to the route parser held
 * by AppLifecycleTracker, which must be set first. Text matching the parser's schemePattern
 * carries the action JSON in its action query parameter. Other text is read as action JSON itself,
 * and the remaining functions build the entity in code.
 */
package com.zaldanex.allclass.lib_common.route

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

/**
 *
 * 将一个String定义为ActionEntity的json字符串
 * 调用AppLifecycleTracker的parser,统一解析此字符串,并且跳转
 * @param context Context?
 * @param json String
 */
fun openUrl(context: Context?, json: String) {
    if (context == null) return
    // The whole string must match schemePattern; anything else, such as bare action JSON, goes to
    // the fallback below.
    val uri: Uri = Uri.parse(json)
    val isParsed = if (context != null) {
        val pattern =
            AppLifecycleTracker.instance.routeParser!!.schemePattern
        val matcher = pattern.matcher(uri.toString())
        // A match counts as handled even if the action parameter is missing or bad JSON; the
        // parser then gets null and the fallback is skipped.
        if (matcher.matches()) {

            val json = uri.getQueryParameter("action")
            val actionEntity = json?.let {
                try {
                    Gson().fromJson<ActionEntity>(it, object : TypeToken<ActionEntity>() {}.type)
                } catch (e: Exception) {
                    null
                }
            }
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                context!!,
                actionEntity
            )

            true
        } else false

    } else false
    if (!isParsed) {
        val actionEntity = try {
            // The fallback reads the string itself, e.g. {"id":5}; unreadable text becomes null
            // and the parser returns false.
            Gson().fromJson<ActionEntity>(json, object : TypeToken<ActionEntity>() {}.type)
        } catch (e: Exception) {
            null
        }
        if (context != null) {
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                context!!,
                actionEntity
            )
        }
    }
}

fun routeActionId(context: Context?, actionId: Int) {
    // param stays null, so handlers reading it get nothing.
    val action = ActionEntity().apply {
        id = actionId
    }
    context?.let { AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, action) }

}

fun routeActionWith(context: Context?, actionId: Int, doSome: ActionEntity.() -> Unit) {
    val action = ActionEntity().apply {
        id = actionId
    }
    // The block runs after id is set, so it can fill param or even replace id.
    action.doSome()
    context?.let { AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, action) }
}

/**
 *  路由,不用生成Entity
 *  [T] 通过无参构造创建,再由 [param] 初始化
 */
inline fun <reified T : Any> launchWithParam(
    context: Context?,
    actionId: Int,
    param: T.() -> Unit
) {
    val action = ActionEntity().apply {
        id = actionId
        // T needs a no-argument constructor, and a private one is allowed; without one this throws
        // before anything is routed.
        val constructor = T::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val t = constructor.newInstance()
        // this.param is the entity field and t.param() is the lambda; the instance is attached
        // first and filled afterwards.
        this.param = t
        t.param()
    }

    context?.let { AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, action) }
}

/**
 *  失败返回false,成功返回true
 */
fun tryHandleUri(context: Context?, uri: Uri): Boolean {
    val isParsed = if (context != null) {
        val pattern =
            AppLifecycleTracker.instance.routeParser!!.schemePattern
        val matcher = pattern.matcher(uri.toString())
        // Returns true on any pattern match, whatever the parser did.
        if (matcher.matches()) {

            val json = uri.getQueryParameter("action")
            val actionEntity = json?.let {
                try {
                    Gson().fromJson<ActionEntity>(it, object : TypeToken<ActionEntity>() {}.type)
                } catch (e: Exception) {
                    null
                }
            }
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                context!!,
                actionEntity
            )

            true
        } else false

    } else false
    return isParsed
}

fun routeAction(context: Context?, action: ActionEntity?) {
    context?.let { AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, action) }

}
