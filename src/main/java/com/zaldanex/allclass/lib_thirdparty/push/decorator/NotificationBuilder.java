/*
 * Base type for the notification builder chain: each implementation takes the context, an int
 * type, the push message and two optional bitmaps, and returns a NotificationCompat builder for
 * the caller to finish.
 */
package com.zaldanex.allclass.lib_thirdparty.push.decorator;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.zaldanex.allclass.lib_thirdparty.push.PushMessage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NotificationBuilder {

    @NotNull
    public abstract NotificationCompat.Builder build(@NotNull Context context, int type, @NotNull PushMessage pushMessage, @Nullable Bitmap icon, @Nullable Bitmap bigPicture);

}
