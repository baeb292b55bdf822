/*
 * Receives the outcome of an upload: a Bitmap on success, or the Throwable on failure.
 */
package com.zaldanex.allclass.lib_common.upload;

import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;

public interface UploadCallback {
    void onSuccess(@NotNull Bitmap bitmap);
    void onFailure(@NotNull Throwable throwable);
}
