/*
 * Receives the outcome of loading a notification bitmap: either the bitmap or the error, and
 * either may be null.
 */
package com.zaldanex.allclass.lib_thirdparty.push.bigpicture;

import android.graphics.Bitmap;

import org.jetbrains.annotations.Nullable;

public interface NotificationBitmapCallback {

    void onBitmapLoaded(@Nullable Bitmap bitmap);

    void onBitmapError(@Nullable Throwable e);

}
