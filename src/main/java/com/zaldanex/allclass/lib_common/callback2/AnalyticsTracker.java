/*
 * Declares an analytics contract: two generateCustomLog overloads record either a Throwable or a
 * text message under a tag, next to event, room-entry and link-intent hooks; handleUMLinkURI
 * accepts a null Intent.
 */
package com.zaldanex.allclass.lib_common.callback2;

import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AnalyticsTracker {
    void generateCustomLog(@NotNull Throwable throwable, @NotNull String tag);
    void generateCustomLog(@NotNull String log, @NotNull String tag);
    void handleUMLinkURI(@NotNull Context context, @Nullable Intent intent);
    void onEvent(@NotNull String eventId);
    void enterRoomFrom(@NotNull String from);
}
