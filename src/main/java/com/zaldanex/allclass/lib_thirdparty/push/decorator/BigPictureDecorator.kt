package com.zaldanex.allclass.lib_thirdparty.push.decorator

import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.n
import com.zaldanex.allclass.lib_thirdparty.push.PushMessage

class BigPictureDecorator(private val decorator: NotificationBuilder) : NotificationBuilder() {
    /**
     * largeIcon 右侧图   bigPicture 详情大图
     */
    override fun getBuilder(
        context: Context,
        id: Int,
        message: PushMessage,
        largeIcon: Bitmap?,
        bigPicture: Bitmap?
    ): n.g {
        // The wrapped builder runs first, so the images set below are added on top of its
        // settings. A null bitmap leaves that part of the notification unchanged.
        val builder = decorator.getBuilder(context, id, message, largeIcon, bigPicture)

        //设置右侧图
        largeIcon?.let { builder.a(it) }

        //设置详情的大图
        bigPicture?.let {
            builder.a(
                n.d().b(
                    it
                )
            )
        }

        return builder
    }

}
