package com.zaldanex.allclass.lib_utils.cutout;

import android.app.Activity;
import android.graphics.Rect;

/**
 * 小米 Android 8 刘海屏幕提供者: the system property ro.miui.notch is 1 on notched devices.
 */
public class SecondVendorCutoutProvider implements CutoutProvider {

    public static boolean isSupported() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object notch = properties.getMethod("getInt", String.class, int.class)
                    .invoke(null, "ro.miui.notch", 0);
            return Integer.valueOf(1).equals(notch);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Rect getCutoutRect(Activity activity) {
        // The notch height is a system dimen; the notch sits at the top edge.
        int id = activity.getResources().getIdentifier("notch_height", "dimen", "android");
        int top = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        return new Rect(0, top, 0, 0);
    }

    @Override
    public boolean hasCutout(Activity activity) {
        return isSupported();
    }
}
