/*
 * Reads the cutout from the decor view's root window insets on Android P and later, turning the
 * display cutout's safe insets into a Rect. The last rectangle found is kept in cachedCutout, and
 * hasCutout falls back to it when the insets are not available, for example before the view is
 * attached to a window.
 */
package com.zaldanex.allclass.lib_utils.cutout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * 安卓刘海屏幕提供者 android 9.0
 */
@TargetApi(Build.VERSION_CODES.P)
public class PDeviceCutoutProvider implements CutoutProvider {

    private static final String TAG = "AndroidPDevice";
    /**
     * Holds the last safe-inset rect read from a real cutout; it is null until one is found and is
     * never reset afterward.
     */
    private Rect cachedCutout = null;

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Override
    public boolean hasCutout(Activity activity) {
        // getCutoutRect runs first, so cachedCutout is refreshed whenever insets are present,
        // before the check below.
        Rect cutoutRect = getCutoutRect(activity);
        // When the insets are null, the fresh result is all zero, so a rect cached by an earlier
        // call decides instead; for example, a top inset of 80 seen earlier still yields true.
        if (cachedCutout != null
                && activity.getWindow().getDecorView().getRootWindowInsets() == null) {
            return cachedCutout.left != 0
                    || cachedCutout.top != 0
                    || cachedCutout.right != 0
                    || cachedCutout.bottom != 0;
        }
        return cutoutRect.left != 0
                || cutoutRect.top != 0
                || cutoutRect.right != 0
                || cutoutRect.bottom != 0;
    }

    @Override
    public Rect getCutoutRect(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // 获取刘海屏的范围
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout cutout = windowInsets.getDisplayCutout();
            if (cutout != null) {
                // 获取相应的安全边距
                int left = cutout.getSafeInsetLeft();
                int top = cutout.getSafeInsetTop();
                int right = cutout.getSafeInsetRight();
                int bottom = cutout.getSafeInsetBottom();
                // The cached rect is the same object that is returned, so a caller that changes it
                // also changes the cached value.
                cachedCutout = new Rect(left, top, right, bottom);
                return cachedCutout;
            }
        }
        // When there are no insets or no cutout, the result is an all-zero rect, which hasCutout
        // reads as having no cutout.
        return new Rect(0, 0, 0, 0);
    }
}
