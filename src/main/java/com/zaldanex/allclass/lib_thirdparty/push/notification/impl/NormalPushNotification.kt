/*
 * Posts a push message straight away as a plain notification without images, using
 * FetchPictureJobIntentService's decorator chain minus the big-picture layer.
 */
package com.zaldanex.allclass.lib_thirdparty.push.notification.impl

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.zaldanex.allclass.lib_thirdparty.push.PushMessage
import com.zaldanex.allclass.lib_thirdparty.push.channel.NotificationDelegate
import com.zaldanex.allclass.lib_thirdparty.push.decorator.BasicNotificationBuilder
import com.zaldanex.allclass.lib_thirdparty.push.decorator.ContentIntentDecorator
import com.zaldanex.allclass.lib_thirdparty.push.decorator.DecoratingNotificationBuilder
import timber.log.Timber

class NormalPushNotification constructor(message: PushMessage) : NotificationDelegate(message) {
    override val message: PushMessage
        get() = super.message

    public override fun showNotification(context: Context, notificationId: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = ContentIntentDecorator(DecoratingNotificationBuilder(BasicNotificationBuilder()))
        // Both bitmaps are null because this path loads no images. The notification auto-cancels
        // when tapped and is logged after posting.
        with(builder.build(context, notificationId, message, null, null).build()) {
            flags = (flags or NotificationCompat.FLAG_AUTO_CANCEL)
            notificationManager.notify(notificationId, this)
            Timber.d("sendNotification: $message")
        }
    }
}
