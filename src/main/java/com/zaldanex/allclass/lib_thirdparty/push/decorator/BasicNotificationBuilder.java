/*
 * Innermost builder of the notification chain: it starts a fresh NotificationCompat builder bound
 * to the default channel id read from string resources, and it sets nothing else.
 */
package com.zaldanex.allclass.lib_thirdparty.push.decorator;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.zaldanex.allclass.lib_thirdparty.R;
import com.zaldanex.allclass.lib_thirdparty.push.PushMessage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BasicNotificationBuilder extends NotificationBuilder {

    @NotNull
    @Override
    public NotificationCompat.Builder build(@NotNull Context context, int type, @NotNull PushMessage pushMessage, @Nullable Bitmap icon, @Nullable Bitmap bigPicture) {
        // The type, message and bitmaps are ignored here; a wrapping builder fills in the title,
        // text and icon.
        return new NotificationCompat.Builder(context, context.getString(R.string.default_fcm_channel_id));
    }

}
