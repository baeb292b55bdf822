/*
 * Chooses how a push message is shown: a message flagged as a picture notification gets a
 * PictureServiceNotification, and any other message gets a NormalPushNotification, both returned
 * as a NotificationDelegate.
 */
package com.zaldanex.allclass.lib_thirdparty.push.notification.impl;

import com.zaldanex.allclass.lib_thirdparty.push.PushMessage;
import com.zaldanex.allclass.lib_thirdparty.push.channel.NotificationDelegate;

import org.jetbrains.annotations.NotNull;

public final class NotificationStrategyFactory {

    @NotNull
    public final NotificationDelegate createStrategy(@NotNull PushMessage pushMessage) {
        // A new strategy object is created on every call; nothing is cached.
        if (pushMessage.isPictureNotification()) {
            return new PictureServiceNotification(pushMessage);
        } else {
            return new NormalPushNotification(pushMessage);
        }
    }

}
