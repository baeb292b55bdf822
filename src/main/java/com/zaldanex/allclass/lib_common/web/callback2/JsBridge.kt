/*
 * Exposes native methods to page script through @JavascriptInterface and turns page calls into
 * routing actions, listener callbacks, bus events, clipboard writes and calendar operations. Most
 * calls that touch the UI, routing or the listener are wrapped in Runnables and posted to a
 * main-looper Handler. Query methods such as the init-info, live-info and window-type getters
 * answer straight on the caller's thread. Incoming JSON is parsed with Gson or JSONObject, and
 * parse failures are swallowed, so a bad payload usually yields a null entity or no action. The
 * key string names this bridge's page in listener calls, and a logout flag is kept for the host to
 * read.
 */
package com.zaldanex.allclass.lib_common.web.callback2

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.utils.CalendarUtils
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.AlbumActionEntity
import com.zaldanex.allclass.lib_common.beans.CalendarEntity
import com.zaldanex.allclass.lib_common.beans.ImmersiveEntity
import com.zaldanex.allclass.lib_common.beans.RightTitleEntity
import com.zaldanex.allclass.lib_common.beans.event.UIupdateBanlanceEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventUpdateGiftPanel
import com.zaldanex.allclass.lib_common.misc.copyToClipboard
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.web.WebBridgeHelper
import com.zaldanex.allclass.lib_common.web.WebMessageHub
import com.zaldanex.allclass.lib_common.web.view.LangWebView
import com.zaldanex.allclass.lib_utils.PermissionUtils

import org.json.JSONObject

/**
 * Native 与 WebView(JS) 之间的桥接类
 * 通过 @JavascriptInterface 暴露 JS 可调用的 Native 方法
 */
class JsBridge(
    private var context: Context,
    private var listener: JsBridgeListener?,
    private var webView: LangWebView,
    private var key: String?
) {
    /**
     * Besides initialization, only release touches this holder.
     */
    private var callbackHolder: WebViewHolder? = WebViewHolder()
    private var mainHandler: Handler? = Handler(Looper.getMainLooper())
    /** 是否已登出 */
    private var isLoggedOut = false

    /**
     * 释放资源
     */
    fun release() {
        callbackHolder?.setWebView(null)
        // Dropping the holder makes a second release a no-op through the safe call above.
        callbackHolder = null
    }

    /** 主线程执行辅助 */
    private fun postToMainThread(runnable: Runnable) {
        // The handler is assigned once and never cleared here, so each posted runnable runs later
        // on the main queue, after the JS call has already returned.
        mainHandler?.post(runnable)
    }

    fun isLoggedOut(): Boolean {
        return isLoggedOut
    }

    /**
     * This is the only way to clear the flag that JSLogout sets, because the bridge never resets
     * it itself.
     */
    fun setLoggedOut(loggedOut: Boolean) {
        isLoggedOut = loggedOut
    }

    /**
     * 消息通知并且更新余额：{"balance":100.00}
     */
    @JavascriptInterface
    fun JSUpdateBalance(content: String) {
        // runCatching swallows a JSONException from malformed content, but the balance event is
        // posted before parsing, so subscribers are notified even when parsing fails.
        runCatching {
            RxBus.post(UIupdateBanlanceEvent())
            val json = JSONObject(content)
            if (json.has("balance")) {
                // A non-numeric value throws, and the exception is swallowed, which leaves the
                // stored balance unchanged.
                val balance = json.getDouble("balance")
                // For example, -3.5 is stored as 0.0 and 12.5 stays 12.5.
                WebBridgeHelper.setBalance(0.0.coerceAtLeast(balance)) // 强制转换非负数
            }
        }
    }

    /**
     * 跳转處理
     */
    @JavascriptInterface
    fun JSAction(action: String) {
        // The action string is either a deep link that matches the route parser's scheme pattern
        // or a bare ActionEntity JSON; both paths route on the main thread.
        postToMainThread(Runnable {
            var actionEntity: ActionEntity? = null
            var isDeeplinkHandled = false

            if (context != null) {
                val uri = Uri.parse(action)
                // Requires routeParser to be set, because the !! throws inside the posted runnable
                // otherwise.
                if (AppLifecycleTracker.instance.routeParser!!.schemePattern
                        .matcher(uri.toString())
                        .matches()
                ) {
                    isDeeplinkHandled = true
                    // For a deep link, only the action query parameter carries the JSON, decoded
                    // by getQueryParameter; if the parameter is absent, the entity stays null.
                    val actionJson = uri.getQueryParameter("action")
                    try {
                        actionJson?.let {
                            actionEntity = Gson().fromJson(
                                it,
                                object : TypeToken<ActionEntity>() {}.type
                            )
                        }
                    } catch (e: Exception) {
                    }
                    // The parser is called even when the entity is null, that is, when the
                    // parameter was missing or its JSON failed to parse.
                    context?.let {
                        (AppLifecycleTracker.instance.routeParser!!).parserRouteAction(it, actionEntity)
                    }
                }
            }

            // A string that does not match the pattern is parsed whole as ActionEntity JSON, for
            // example an object with an id field.
            if (!isDeeplinkHandled) {
                try {
                    actionEntity = Gson().fromJson(
                        action,
                        object : TypeToken<ActionEntity>() {}.type
                    )
                } catch (e: Exception) {
                }
                context?.let {
                    (AppLifecycleTracker.instance.routeParser!!).parserRouteAction(it, actionEntity)
                }
            }
        })
    }

    @JavascriptInterface
    fun JSVipNotice(notice: String) {
    }

    /**
     * 请求日历权限
     */
    @JavascriptInterface
    fun JSCheckCalendarAccess() {
        // Returns at once; the permission request runs later on the main thread against whichever
        // activity is current then.
        postToMainThread(CheckCalendarAccessAction)
    }

    /**
     * 关闭 WebView 页面
     */
    @JavascriptInterface
    fun JSCloseWindow() {
        postToMainThread(Runnable {
            // With no listener attached, the close does nothing.
            listener?.onClose()
        })
    }

    /**
     * 复制内容到剪贴板
     */
    @JavascriptInterface
    fun JSCopyString(content: String) {
        // Unlike most methods here, this runs directly on the bridge thread without posting.
        copyToClipboard(content)
    }

    /**
     * 获取父 WebView 的类型
     */
    @JavascriptInterface
    fun JSGetParentWindowType(): Int {
        // Answered synchronously to the page, with 0 when no listener is attached.
        return listener?.getParentWindowType() ?: 0
    }

    /**
     * 隐藏当前 WebView
     */
    @JavascriptInterface
    fun JSHideThisWeb() {
        postToMainThread(Runnable {
            runCatching {
                // key identifies this page to the listener, and exceptions thrown by the listener
                // are swallowed.
                listener?.onWebHidden(key)
            }
        })
    }

    /**
     * 跳转到登录页
     */
    @JavascriptInterface
    fun JSLogin() {
        postToMainThread(Runnable {
            val loginAction = ActionEntity().also {
                // Uses the same route parser as JSAction, but with a locally built entity instead
                // of parsed JSON.
                it.id = ActionCodes.actionCode10
            }
            context?.let {
                (AppLifecycleTracker.instance.routeParser!!).parserRouteAction(it, loginAction)
            }
        })
    }

    /**
     * 登录状态变为登出
     */
    @JavascriptInterface
    fun JSLogout() {
        // Only records the state; no routing or listener call follows.
        isLoggedOut = true
    }

    @JavascriptInterface
    fun JSOrderVip(options: String) {
        postToMainThread(OrderVipAction)
    }

    /**
     * 获取初始化信息
     */
    @JavascriptInterface
    fun JSQueryInitInfo(): String {
        // Returned synchronously to the calling script as a string.
        return WebBridgeHelper.getInitJson()
    }

    /**
     * 注册消息类型
     */
    @JavascriptInterface
    fun JSRegMsgType(msgTypes: String) {
        runCatching {
            // The raw msgTypes string is forwarded unparsed, and true marks registration.
            listener?.onMsgTypeRegistered(key, true, msgTypes)
        }
    }

    /**
     * 取消注册消息类型
     */
    @JavascriptInterface
    fun JSUnRegMsgType(msgTypes: String) {
        runCatching {
            // Same callback as JSRegMsgType, with false marking removal.
            listener?.onMsgTypeRegistered(key, false, msgTypes)
        }
    }

    /**
     * 桥接消息通知：{"msg_type":"xxx","content":""}
     */
    @JavascriptInterface
    fun JSWebBroadcast(broadcast: String) {
        runCatching {
            val json = JSONObject(broadcast)
            // Both keys must be present, but only msg_type is read, so content may hold any value,
            // including an empty string.
            if (json.has("msg_type") && json.has("content")) {
                val msgType = json.getString("msg_type")
                // The whole original broadcast text is dispatched, not just content; for example,
                // {"msg_type":"a","content":""} goes out in full under type a.
                WebMessageHub.sendTypedMessage(broadcast, msgType ?: "")
            }
        }
    }

    /**
     * 查询直播信息
     */
    @JavascriptInterface
    fun JSQueryLiveInfo(): String {
        return WebBridgeHelper.getLiveInfoJson()
    }

    /**
     * 导航栏更新
     */
    @JavascriptInterface
    fun JSNavigationBar(json: String): Int {
        // The update is posted, but the height below is computed and returned at once, before the
        // posted block runs.
        postToMainThread(Runnable {
            // Skips the update when no listener is attached or the json is empty.
            listener?.let {
                if (json.isEmpty()) null else json
            }?.let {
                var entity: ImmersiveEntity? = null
                try {
                    // A parse failure leaves the entity null, and no callback fires.
                    entity = Gson().fromJson(it, ImmersiveEntityTypeToken().getType())
                } catch (e: Exception) {
                }
                entity?.let {
                    listener?.onImmersiveChanged(it)
                }
            }
        })
        // Uses the application context from the tracker, not this bridge's own context.
        val appContext = AppLifecycleTracker.instance.context
        return ScreenUtils.getNavigationBarHeight(appContext)
    }

    /**
     * 页面body容器大小变化监听
     */
    @JavascriptInterface
    fun JSBodySizeChange(width: Int, height: Int) {
        postToMainThread(Runnable {
            runCatching {
                // Width and height are forwarded as received from the page, and listener
                // exceptions are swallowed.
                listener?.onBodySizeChanged(key, width, height)
            }
        })
    }

    @JavascriptInterface
    fun JSOpenRTCAudioPlayer() {
        postToMainThread(OpenRtcAudioPlayerAction)
    }

    /**
     * 打开相册
     */
    @JavascriptInterface
    fun JSPhotoAlbum(args: String) {
        postToMainThread(Runnable {
            var entity: AlbumActionEntity? = null
            try {
                // Gson returns null for empty input, and parse errors are caught, so both cases
                // fall through to the default entity below.
                entity = Gson().fromJson(args, AlbumActionTypeToken().getType())
            } catch (e: Exception) {
            }
            // Ensures the listener always receives a non-null entity, built with
            // AlbumActionEntity's no-argument constructor.
            if (entity == null) entity = AlbumActionEntity()
            entity.let {
                listener?.onAlbumAction(it)
            }
        })
    }

    /**
     * 设置导航栏右侧文字按鈕
     */
    @JavascriptInterface
    fun JSUpdateTitlebarRightAction(actions: String) {
        postToMainThread(Runnable {
            var entity: RightTitleEntity? = null
            try {
                entity = Gson().fromJson(actions, RightTitleTypeToken().getType())
            } catch (e: Exception) {
            }
            // Unlike the album case, a failed parse is passed on as null, which the listener's
            // nullable parameter allows.
            listener?.onRightTitleChanged(entity)
        })
    }

    /** 更新礼物面板 */
    @JavascriptInterface
    fun JSUpdateGiftPanel() {
        // Posts a gift-panel update event on the bus from the main thread.
        postToMainThread(UpdateGiftPanelAction)
    }

    /**
     * 保存日历事件
     */
    @JavascriptInterface
    fun JSSaveCalendarEvent(mode: String) {
        // Empty input returns before anything is posted.
        if (mode.isEmpty()) return
        postToMainThread(Runnable {
            val permission = PermissionUtils.checkPermissions(
                AppLifecycleTracker.instance.currentActivity,
                PermissionUtils.calendarPermissions
            )
            // Proceeds only when checkPermissions returns 0; any other result drops the event
            // without requesting permission.
            if (permission != 0) return@Runnable

            try {
                // The surrounding catch swallows both parse errors and errors from addReminder.
                val entity: CalendarEntity? = Gson().fromJson(
                    mode,
                    CalendarEntityTypeToken().getType()
                )
                entity?.let {
                    // begintime and endtime are multiplied by 1000 into Long values, so 60 becomes
                    // 60000L; remind_minutes is passed unchanged.
                    CalendarUtils.addReminder(
                        context,
                        it.title,
                        it.description,
                        it.begintime * 1000L,
                        it.endtime * 1000L,
                        it.remind_minutes,
                        null
                    )
                }
            } catch (e: Exception) {
            }
        })
    }


    /**
     * A stateless singleton, so the same instance can be posted any number of times.
     */
    private object CheckCalendarAccessAction : Runnable {
        override fun run() {
            PermissionUtils.requestCalendarPermissions(AppLifecycleTracker.instance.currentActivity)
        }
    }

    private object OrderVipAction : Runnable {
        override fun run() {
        }
    }

    private object OpenRtcAudioPlayerAction : Runnable {
        override fun run() {
        }
    }

    /**
     * Posts a new EventUpdateGiftPanel on each run.
     */
    private object UpdateGiftPanelAction : Runnable {
        override fun run() {
            RxBus.post(EventUpdateGiftPanel())
        }
    }

    /**
     * Subclassing TypeToken captures the generic type so Gson can resolve ImmersiveEntity, and the
     * three tokens below do the same for their bridge methods.
     */
    class ImmersiveEntityTypeToken : TypeToken<ImmersiveEntity>()

    /** JSPhotoAlbum bridge-specific TypeToken */
    class AlbumActionTypeToken : TypeToken<AlbumActionEntity>()

    /** JSUpdateTitlebarRightAction bridge-specific TypeToken */
    class RightTitleTypeToken : TypeToken<RightTitleEntity>()

    /** JSSaveCalendarEvent bridge-specific TypeToken */
    class CalendarEntityTypeToken : TypeToken<CalendarEntity>()

}
