/*
 * Hands a picture push message to FetchPictureJobIntentService instead of posting it directly. A
 * null message throws at construction because of the !!.
 */
package com.zaldanex.allclass.lib_thirdparty.push.notification.impl

import android.content.Context
import android.content.Intent
import com.zaldanex.allclass.lib_thirdparty.push.PushMessage
import com.zaldanex.allclass.lib_thirdparty.push.channel.NotificationDelegate

class PictureServiceNotification  constructor(message: PushMessage?) : NotificationDelegate(message!!) {

    override val message: PushMessage
        get() = super.message

    /**
     * 大图通知是将PushMessage传递给独立服务，独立服务中下载大图并进行notify。
     */
    override fun showNotification(context: Context, notificationId: Int) {
        val work = Intent()
        // These extra keys must match what FetchPictureJobIntentService.onHandleWork reads, where
        // the message is read back as a Serializable.
        work.putExtra("intentJsonParam", message)
        work.putExtra(NotificationDelegate.NOTIFICATION_ID_KEY, notificationId)
        FetchPictureJobIntentService.enqueueWork(context, work)
    }
}
