/*
 * Wraps another NotificationBuilder and, after that builder has run, sets the title, text, ticker,
 * timestamp, high priority, small icon and channel on its result. Because these values are set
 * after the delegate runs, they replace anything the delegate set for the same fields.
 */
package com.zaldanex.allclass.lib_thirdparty.push.decorator;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.zaldanex.allclass.lib_thirdparty.R;
import com.zaldanex.allclass.lib_thirdparty.push.PushMessage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DecoratingNotificationBuilder extends NotificationBuilder {

    /**
     * This is the wrapped builder whose result is changed; it is called first on every build.
     */
    private final NotificationBuilder delegate;

    public DecoratingNotificationBuilder(@NotNull NotificationBuilder delegate) {
        this.delegate = delegate;
    }

    @NotNull
    @Override
    public NotificationCompat.Builder build(@NotNull Context context, int type, @NotNull PushMessage pushMessage, @Nullable Bitmap icon, @Nullable Bitmap bigPicture) {
        // The icon and bigPicture arguments are only passed through to the delegate; this class
        // does not use them itself.
        NotificationCompat.Builder builder = delegate.build(context, type, pushMessage, icon, bigPicture);
        // the casts select the CharSequence overloads rather than the String ones
        builder.setContentTitle((CharSequence) pushMessage.getTitle())
                .setContentText((CharSequence) pushMessage.getContent())
                .setTicker((CharSequence) pushMessage.getTitle())
                .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_notification)
                .setChannelId(context.getString(R.string.default_fcm_channel_id));
        // Returns the same builder instance that the delegate produced, not a copy.
        return builder;
    }

}
