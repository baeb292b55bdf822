package com.zaldanex.allclass.lib_thirdparty.push.decorator

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.zaldanex.allclass.lib_common.util.JsonUtils
import com.zaldanex.allclass.lib_thirdparty.push.PushMessage
import com.zaldanex.allclass.lib_thirdparty.push.PushRouteActivity
import timber.log.Timber

class ContentIntentDecorator(private val decorator: NotificationBuilder) : NotificationBuilder() {

    /**
     * intentJsonParam 保存推送数据的 JSON 注意：使用getStringExtra才能取到相应的推送数据
     */
    override fun build(
        context: Context,
        id: Int,
        message: PushMessage,
        largeIcon: Bitmap?,
        bigPicture: Bitmap?
    ): NotificationCompat.Builder {
        val intent = Intent(context, PushRouteActivity::class.java)
        intent.putExtra("intentJsonParam", JsonUtils.toJson(message))
        Timber.d("push data:" + JsonUtils.toJson(message))
        // If PushRouteActivity is already in the task, the activities above it are cleared and it
        // receives this intent instead of a new copy starting.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Using id as the request code keeps one PendingIntent per notification id.
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing one, so a reused id opens with
        // the newest message. Android 12+ requires the mutability flag.
        val pendingIntent =
            PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        return decorator.build(context, id, message, largeIcon, bigPicture).setContentIntent(pendingIntent)
    }
}
