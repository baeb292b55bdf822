/*
 * Turns ActionEntity objects into screens and pop-ups, and queues main-page pop-up actions.
 * parserRouteAction switches on the action id to open WebActivity, a centered toast, a WebDialog,
 * a CommonAlertDialog or a ShutDownAlertDialog. It returns true for those ids and false for null
 * or any other id. The loose param object travels as Gson JSON and, for toasts and alerts, is read
 * back into a typed entity. The two pop-up methods share the queue and the tag map, so every
 * granted tag must later be released through showNextMainPagePopDialogAction before queued actions
 * can run.
 */
package com.zaldanex.allclass.lib_common.route

import android.content.Context
import android.content.Intent
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.AlertEntity
import com.zaldanex.allclass.lib_common.beans.ToastEntity
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_common.views.ShutDownAlertDialog
import com.zaldanex.allclass.lib_common.web.WebActivity
import com.zaldanex.allclass.lib_common.web.WebDialog

abstract class AbstractRouteParser : RouteHandler {

    /**
     * Waiting main-page pop-up actions, taken from the front so they run in arrival order.
     */
    var mainPagePopDialogQueue = arrayListOf<ActionEntity>()
    /**
     * Only the keys matter: a non-empty map blocks new main-page pop-ups, and the value stored is
     * always 0.
     */
    var visibleMainPagePopDialogTag = HashMap<String, Int>()

    override fun parserRouteAction(context: Context, action: ActionEntity?): Boolean {
        if (action == null) {
            return false
        }
        // An id matching no ActionCodes constant falls through to return false.
        when (action.id) {
            ActionCodes.actionCode1 -> {
                //跳转WebActivity
                val intent = Intent(context, WebActivity::class.java)
                // With a null param the extra is put as null.
                intent.putExtra("intentJsonParam", action.param?.let { param ->
                    val gson = Gson()
                    gson.toJson(param) ?: gson.toJson(Any())
                })
                context.startActivity(intent)
                return true
            }
            ActionCodes.actionCode11 -> {
                //普通Toast
                val toastEntity = action.param?.let { param ->
                    val gson = Gson()
                    // The JSON round trip turns whatever object param holds, such as a map, into a
                    // ToastEntity by field names. A param that does not fit becomes null, and the
                    // toast then gets null text.
                    gson.toJson(param) ?: gson.toJson(Any())
                }?.let { json ->
                    try {
                        Gson().fromJson<ToastEntity>(json, object : TypeToken<ToastEntity>() {}.type)
                    } catch (e: Exception) {
                        null
                    }
                }
                ToastUtil.showToastWithGravity(toastEntity?.toast, Gravity.CENTER)
                return true
            }
            ActionCodes.actionCode1001 -> {
                // The dialog needs a FragmentManager, so a plain Context shows nothing, yet true
                // is still returned.
                if (context is FragmentActivity) {
                    //弹出webDialog
                    WebDialog.newInstance {
                        putString("intentJsonParam", action.param?.let { param ->
                            val gson = Gson()
                            gson.toJson(param) ?: gson.toJson(Any())
                        })
                    }.show(context.supportFragmentManager, WebDialog.javaClass.name)
                }
                return true
            }
            ActionCodes.actionCode1002 -> {
                //弹出Alert
                val activity = context as? FragmentActivity
                val alertEntity = action.param?.let { param ->
                    val gson = Gson()
                    gson.toJson(param) ?: gson.toJson(Any())
                }?.let { json ->
                    try {
                        Gson().fromJson<AlertEntity>(json, object : TypeToken<AlertEntity>() {}.type)
                    } catch (e: Exception) {
                        null
                    }
                }
                alertEntity?.let {
                    var builder = CommonAlertDialog.Builder()
                        .withTitle(it.title)
                        .withContent(it.content)
                    var btnList = it.btn_list
                    // A single button becomes confirm. With two or more, the first is cancel and
                    // the second is confirm, each skipped if its title is null or empty, and later
                    // buttons are ignored. Example: ["No", "Yes"] gives cancel No and confirm Yes;
                    // ["", "OK"] gives only confirm OK.
                    if (!btnList.isNullOrEmpty()) {
                        if (btnList.size == 1) {
                            builder = builder.withConfirm(btnList[0].title, btnList[0].action)
                        } else {
                            if (!btnList[0].title.isNullOrEmpty())
                                builder =
                                    builder.withCancel(btnList[0].title, btnList[0].action)
                            if (btnList.size > 1 && !btnList[1].title.isNullOrEmpty()) builder =
                                builder.withConfirm(btnList[1].title, btnList[1].action)
                        }
                    }

                    if (activity != null) {
                        builder.build()
                            .show(activity.supportFragmentManager, CommonAlertDialog::class.java.name)
                    }
                }
                return true
            }
            ActionCodes.actionCode1010 -> {
                //弹出ShutDownAlertDialog
                val activity = context as? FragmentActivity
                val alertEntity = action.param?.let { param ->
                    val gson = Gson()
                    gson.toJson(param) ?: gson.toJson(Any())
                }?.let { json ->
                    try {
                        Gson().fromJson<AlertEntity>(json, object : TypeToken<AlertEntity>() {}.type)
                    } catch (e: Exception) {
                        null
                    }
                }
                // Same parsing and button mapping as the previous case, using the route variants
                // of the ShutDownAlertDialog builder.
                alertEntity?.let {
                    var builder = ShutDownAlertDialog.ShutDownAlertBuilder()
                        .withTitle(it.title)
                        .withContent(it.content)
                    var btnList = it.btn_list
                        if (!btnList.isNullOrEmpty()) {
                            if (btnList.size == 1) {
                                builder = builder.withConfirmRoute(
                                    btnList[0].title,
                                    btnList[0].action
                                )
                            } else {
                                if (!btnList[0].title.isNullOrEmpty())
                                    builder = builder.withCancelRoute(
                                        btnList[0].title,
                                        btnList[0].action
                                    )
                                if (btnList.size > 1 && !btnList[1].title.isNullOrEmpty()) builder =
                                    builder.withConfirmRoute(
                                        btnList[1].title,
                                        btnList[1].action
                                    )
                            }
                        }

                    if (activity != null) {
                        builder.build()
                            .show(activity.supportFragmentManager, ShutDownAlertDialog::class.java.name)
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     *  主页弹窗弹出
     *  是否能马上弹出,不能的话会将action加入队列
     *  @return Boolean 是否马上弹出
     */
    fun showMainPagePopDialogSoon(tagName: String, action: ActionEntity?): Boolean {
        // The check ignores which tag asks, so any registered tag, even the caller's own, blocks a
        // new pop-up.
        val canPop = visibleMainPagePopDialogTag.isEmpty()
        if (!canPop) {
            // A blocked non-null action is queued and a null one is dropped. When allowed, nothing
            // is queued or routed here: the tag is registered and true tells the caller to show
            // its pop-up now.
            action?.let {
                mainPagePopDialogQueue.add(it)
            }
        } else
            visibleMainPagePopDialogTag[tagName] = 0
        return canPop
    }

    /**
     *  弹出后处理,如果队列中有,继续解析
     */
    override fun showNextMainPagePopDialogAction(tagName: String) {
        visibleMainPagePopDialogTag.remove(tagName)
        if (mainPagePopDialogQueue.isNotEmpty()) {
            val context = AppLifecycleTracker.instance.context
            // The head is removed before the context check, so with no context that action is
            // discarded, not retried.
            val action = mainPagePopDialogQueue.removeAt(0)
            context?.let {
                // Dispatch goes through the tracker's parser, which must be set, and the
                // dispatched action registers no tag here.
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                    it,
                    action
                )
            }

        }
    }
}
