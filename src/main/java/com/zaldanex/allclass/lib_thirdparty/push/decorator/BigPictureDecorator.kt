/*
 * Wraps another NotificationBuilder and adds images on top of what it builds. The inner builder
 * runs first with the same bitmaps. A non-null largeIcon then becomes the right-side icon, and a
 * non-null bigPicture replaces any earlier style with BigPictureStyle. Null bitmaps leave the
 * builder exactly as the inner one returned it.
 */
package com.zaldanex.allclass.lib_thirdparty.push.decorator

import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.zaldanex.allclass.lib_thirdparty.push.PushMessage

class BigPictureDecorator(private val decorator: NotificationBuilder) : NotificationBuilder() {
    /**
     * largeIcon 右侧图   bigPicture 详情大图
     */
    override fun build(
        context: Context,
        id: Int,
        message: PushMessage,
        largeIcon: Bitmap?,
        bigPicture: Bitmap?
    ): NotificationCompat.Builder {
        val builder = decorator.build(context, id, message, largeIcon, bigPicture)

        //设置右侧图
        largeIcon?.let { builder.setLargeIcon(it) }

        //设置详情的大图
        bigPicture?.let {
            builder.setStyle(
                NotificationCompat.BigPictureStyle().bigPicture(
                    it
                )
            )
        }

        return builder
    }

}
