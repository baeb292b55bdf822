package com.zaldanex.allclass.lib_thirdparty.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage
import com.zaldanex.allclass.lib_common.util.JsonUtils
import com.zaldanex.allclass.lib_thirdparty.push.notification.impl.NotificationStrategyFactory
import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger

/**
 * 推送入口：注册友盟推送，把推送消息显示为通知，点击通知后带着推送数据打开启动页
 */
object PushManager {

    /**
     * Each shown push gets its own notification id above PUSH_ID_OFFSET, so pushes do not replace
     * each other.
     */
    private val notificationCount = AtomicInteger()

    /**
     * 注册推送：设置消息处理并向友盟注册本设备
     */
    fun register(context: Context) {
        val pushAgent = PushAgent.getInstance(context)
        pushAgent.setMessageHandler(PushMessageHandler)
        pushAgent.register(RegisterCallback)
    }

    /**
     * 通知点击（PushRouteActivity）：把推送数据交给启动页。intentJsonParam 是 PushMessage 的 JSON。
     */
    fun handleRouteIntent(activity: Activity, intent: Intent?) {
        val params = intent?.getStringExtra("intentJsonParam") ?: return
        val launchIntent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        launchIntent.putExtra(PushConstants.KEY_INTENT_PARAMS, params)
        activity.startActivity(launchIntent)
    }

    /**
     * True for the intent that opens the app from the launcher, as handleRouteIntent builds it.
     */
    fun isLauncherIntent(intent: Intent?): Boolean {
        return intent != null && Intent.ACTION_MAIN == intent.action && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
    }

    /**
     * 启动页读取推送数据（handleRouteIntent 或厂商通道 MfrMessageActivity 放入）；没有或无法解析时为 null
     */
    fun extractPushMessage(intent: Intent?): PushMessage? {
        return parsePushMessage(intent?.getStringExtra(PushConstants.KEY_INTENT_PARAMS))
    }

    private fun parsePushMessage(json: String?): PushMessage? {
        return JsonUtils.fromJson(json, PushMessage::class.java)
    }

    /**
     * A pass-through message carries the PushMessage JSON in custom; this app builds the
     * notification itself.
     */
    private object PushMessageHandler : UmengMessageHandler() {
        override fun dealWithCustomMessage(context: Context, msg: UMessage) {
            val message = parsePushMessage(msg.custom) ?: return
            NotificationStrategyFactory().createStrategy(message)
                .display(context, PushConstants.PUSH_ID_OFFSET + notificationCount.incrementAndGet())
        }
    }

    private object RegisterCallback : IUmengRegisterCallback {
        override fun onSuccess(deviceToken: String) {
            Timber.d("push register success: %s", deviceToken)
        }

        override fun onFailure(code: String, message: String) {
            Timber.w("push register failed: %s %s", code, message)
        }
    }
}
