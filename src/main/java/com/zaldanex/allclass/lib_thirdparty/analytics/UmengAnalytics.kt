/*
 * Sends analytics to Umeng's MobclickAgent through a singleton that takes its context from
 * AppLifecycleTracker. It reports errors, plain events, key-value events and account sign-in and
 * sign-off. It also handles Umeng deep links: an intent's data URI goes to MobclickLink with this
 * object as the listener, and install callbacks pass the URI back through the current activity.
 * Sign-off on logout only starts once the object has been touched.
 */
package com.zaldanex.allclass.lib_thirdparty.analytics

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.event.UILogoutEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.umeng.analytics.MobclickAgent
import com.umeng.umlink.MobclickLink
import com.umeng.umlink.UMLinkListener

@Suppress("KDocMissingDocumentation")
object UmengAnalytics : UMLinkListener {

    const val ENTER_ROOM_FROM_KEY = "enterroom_from"

    /**
     * The subscription is made when the object is first accessed, so a logout before any use of
     * UmengAnalytics is not seen.
     */
    init {
        // 退出登录时注销友盟账号统计
        RxBus.subscribe(UILogoutEvent::class) { profileSignOff() }
    }

    fun initialize(application: Application, isDebug: Boolean) {
    }

    fun reportError(e: Throwable, message: String) {
        // The stack trace goes after a newline, so one report string carries both the message and
        // the full trace.
        MobclickAgent.reportError(AppLifecycleTracker.instance.context, message + "\n" + Log.getStackTraceString(e))
    }

    fun reportEvent(event: String, value: String) {
        // The value is wrapped in a map under "value", e.g. reportEvent("share", "room") sends
        // {"value": "room"}.
        trackEventObject(AppLifecycleTracker.instance.context, event, hashMapOf<String, Any>("value" to value))
    }

    fun trackEvent(event: String) {
        MobclickAgent.onEvent(AppLifecycleTracker.instance.context, event)
    }

    fun handleUmLinkIntent(context: Context, intent: Intent?) {
        // Nothing happens when the intent or its data URI is null.
        intent?.data?.run {
            MobclickLink.handleUMLinkURI(context, this, this@UmengAnalytics)
        }
    }

    override fun onInstall(params: HashMap<String, String>?, uri: Uri?) {
        if ((params != null && params.isNotEmpty())
            || (uri != null && uri.toString().isNotEmpty())
        ) {
            if (params?.isNotEmpty() == true) {
            }
            // A non-empty install URI is handed back to MobclickLink against the current activity,
            // again with this object as the listener.
            uri?.takeIf { uri.toString().isNotEmpty() }?.run {
                MobclickLink.handleUMLinkURI(AppLifecycleTracker.instance.currentActivity, uri, this@UmengAnalytics)
            }
        }
    }

    override fun onLink(path: String?, params: HashMap<String, String>?) {
        if (path?.isNotEmpty() == true) {
        }
        if (params?.isNotEmpty() == true) {
        }
    }

    override fun onError(err: String?) {
    }

    private fun trackEventObject(context: Context?, event: String, data: HashMap<String, Any>) {
        MobclickAgent.onEventObject(context, event, data)
    }

    private fun getAndroidId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun profileSignIn(uid: String, channel: Int = 0) {
        // Only channel 5 maps to "wechat"; any other value, including the default 0, is recorded
        // as "phone", e.g. profileSignIn("42", 5) signs in under "wechat".
        val value = if (channel == 5) "wechat" else "phone"
        MobclickAgent.onProfileSignIn(value, uid)
    }

    private fun profileSignOff() {
        MobclickAgent.onProfileSignOff()
    }

    /**
     * 统计进房来源
     * @param from                  来源，为空时记为 Unknown
     */
    fun trackEnterRoom(from: String) {
        val entries = HashMap<String, Any>()
        // An empty source is stored as "Unknown", so trackEnterRoom("") sends {"from": "Unknown"}.
        entries["from"] = if (from.isEmpty()) "Unknown" else from
        trackEventObject(AppLifecycleTracker.instance.context, ENTER_ROOM_FROM_KEY, entries)
    }
}
