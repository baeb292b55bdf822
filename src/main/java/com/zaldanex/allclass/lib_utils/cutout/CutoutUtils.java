/*
 * Static facade over one CutoutProvider, picked once when the class is first loaded; both public
 * methods forward to it, so the choice does not change afterward.
 */
package com.zaldanex.allclass.lib_utils.cutout;

import android.app.Activity;
import android.graphics.Rect;

/**
 * 刘海屏幕的工具类
 */
public class CutoutUtils {

    private static CutoutProvider provider;

    // 按顺序选出第一个支持当前设备的实现
    static {
        // The Android P check comes first, so on P and later the vendor providers are never tried;
        // DefaultCutoutProvider is the fallback, so provider is never null.
        if (PDeviceCutoutProvider.isSupported()) {
            provider = new PDeviceCutoutProvider();
        } else if (FirstVendorCutoutProvider.isSupported()) {
            provider = new FirstVendorCutoutProvider();
        } else if (SecondVendorCutoutProvider.isSupported()) {
            provider = new SecondVendorCutoutProvider();
        } else if (ThirdVendorCutoutProvider.Companion.isSupported()) {
            provider = new ThirdVendorCutoutProvider();
        } else {
            provider = new DefaultCutoutProvider();
        }
    }

    private CutoutUtils() {
    }

    public static Rect getCutoutRect(Activity activity) {
        return provider.getCutoutRect(activity);
    }

    public static boolean hasCutout(Activity activity) {
        return provider.hasCutout(activity);
    }
}
