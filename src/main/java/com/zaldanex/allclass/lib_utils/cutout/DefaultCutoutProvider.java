/*
 * Fallback provider that reports no cutout: an all-zero rectangle and false, whatever activity is
 * passed.
 */
package com.zaldanex.allclass.lib_utils.cutout;

import android.app.Activity;
import android.graphics.Rect;

/**
 * 这个是用作一些不支持刘海屏手机的实现接口，方便统一管理
 */
public class DefaultCutoutProvider implements CutoutProvider {
    private static final String TAG = "DefaultDevice";

    @Override
    public Rect getCutoutRect(Activity activity) {
        // A new Rect is made on each call, so callers may change it without affecting later calls.
        return new Rect(0, 0, 0, 0);
    }

    @Override
    public boolean hasCutout(Activity activity) {
        return false;
    }
}
