package com.zaldanex.allclass.lib_utils.cutout;

import android.app.Activity;
import android.graphics.Rect;

/**
 * 华为 Android 8 刘海屏幕提供者, read through the system's HwNotchSizeUtil.
 */
public class FirstVendorCutoutProvider implements CutoutProvider {

    private static final String NOTCH_UTIL = "com.huawei.android.util.HwNotchSizeUtil";

    public static boolean isSupported() {
        try {
            Class<?> util = Class.forName(NOTCH_UTIL);
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(null);
        } catch (Exception e) {
            // Not a device of this vendor.
            return false;
        }
    }

    @Override
    public Rect getCutoutRect(Activity activity) {
        try {
            // {width, height} of the notch, which sits at the top edge.
            int[] size = (int[]) Class.forName(NOTCH_UTIL).getMethod("getNotchSize").invoke(null);
            return new Rect(0, size[1], 0, 0);
        } catch (Exception e) {
            return new Rect(0, 0, 0, 0);
        }
    }

    @Override
    public boolean hasCutout(Activity activity) {
        return isSupported();
    }
}
