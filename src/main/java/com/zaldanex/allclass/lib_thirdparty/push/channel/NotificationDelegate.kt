/*
 * Base for showing a push notification. display first makes sure the default channel exists on
 * Android 8.0 and later, then hands off to the subclass's showNotification, so subclasses do not
 * create the channel themselves. Whether the channel was created is remembered in VoiceSettings
 * under KEY_CREATE_DEFAULT_CHANNEL, so the NotificationManager is asked only while that flag is
 * still false. The channel's id and name come from string resources, and the name doubles as its
 * description.
 */
package com.zaldanex.allclass.lib_thirdparty.push.channel

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_thirdparty.R
import com.zaldanex.allclass.lib_thirdparty.push.PushConstants
import com.zaldanex.allclass.lib_thirdparty.push.PushMessage
import timber.log.Timber

abstract class NotificationDelegate protected constructor(protected open val message: PushMessage) {

    /**
     * 确保通知渠道存在后显示通知
     */
    fun display(context: Context, id: Int) {
        //通知渠道
        createChannelIfNeeded(context)
        // Runs after the channel step because on 8.0 and later a notification posted to a channel
        // that does not exist is not shown.
        showNotification(context, id)
    }

    /**
     * 显示通知
     */
    protected abstract fun showNotification(context: Context, id: Int)

    /**
     * 默认渠道尚未创建时创建
     */
    private fun createChannelIfNeeded(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The flag defaults to false, so a first run or cleared settings creates the channel;
            // once true, this step is skipped.
            if (!VoiceSettings.getBoolean(
                    context,
                    PushConstants.KEY_CREATE_DEFAULT_CHANNEL,
                    false
                )
            ) {
                createDefaultChannel(context)
            }
        }
    }

    /**
     * Create the default notification channel
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createDefaultChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Get the channel name from resources
            val name = context.getString(R.string.default_fcm_channel_name)
            // Setup the channel
            val channel =
                NotificationChannel(context.getString(R.string.default_fcm_channel_id), name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = name
            // Register the channel with the system
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Registering an id that already exists keeps the user's importance and sound choices
            // for it, and the flag is written only after registration, so a failure before that
            // point simply retries next time.
            notificationManager.createNotificationChannel(channel)
            //更新本地设置
            VoiceSettings.putValue(
                context,
                PushConstants.KEY_CREATE_DEFAULT_CHANNEL,
                true
            )
        } else {
            Timber.w(
                "createDefaultChannel() current version(%s) is less than O(26)",
                Build.VERSION.SDK_INT
            )
        }
    }

    companion object {
        private val TAG = NotificationDelegate::class.java.simpleName
        const val NOTIFICATION_ID_KEY = "NOTIFICATION_ID"
    }
}
