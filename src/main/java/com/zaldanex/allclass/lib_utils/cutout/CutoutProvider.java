/*
 * Contract for reading a display cutout from an activity: the cutout's inset rectangle and whether
 * a cutout exists.
 */
package com.zaldanex.allclass.lib_utils.cutout;

import android.app.Activity;
import android.graphics.Rect;

/**
 * 刘海屏幕提供者
 */
public interface CutoutProvider {
    Rect getCutoutRect(Activity activity);

    boolean hasCutout(Activity activity);
}
