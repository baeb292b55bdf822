/*
 * Provides two static storage checks: the free space in the app's external cache directory in
 * megabytes, and whether the external storage root can be written.
 */
package com.zaldanex.allclass.lib_utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import androidx.annotation.WorkerThread;

import org.jetbrains.annotations.NotNull;

import java.io.File;

import kotlin.jvm.JvmStatic;

public final class StorageUtils {

    private StorageUtils() {

    }

    public static final StorageUtils INSTANCE = new StorageUtils();

    @JvmStatic
    @SuppressLint("UsableSpace")
    public static final long getUsableCacheSpaceMb(@NotNull Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            // Dividing by 1048576 (1024 × 1024) turns bytes into whole megabytes, rounding down;
            // for example, 1,572,864 bytes gives 1.
            return externalCacheDir.getUsableSpace() / 1048576;
        }
        // When there is no external cache directory, the result is 0.
        return 0;
    }

    @JvmStatic
    @WorkerThread
    public static final boolean isExternalStorageWritable() {
        boolean isWritable = false;
        try {
            isWritable = Environment.getExternalStorageDirectory().canWrite();
        } catch (Exception e) {

        }
        return isWritable;
    }
}
