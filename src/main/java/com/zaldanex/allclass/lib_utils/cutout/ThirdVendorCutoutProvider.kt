package com.zaldanex.allclass.lib_utils.cutout

import android.app.Activity
import android.graphics.Rect

/**
 * vivo Android 8 刘海屏幕提供者: FtFeature reports the notch feature (0x20). The notch stays within
 * the status bar, so its height is the safe top inset.
 */
class ThirdVendorCutoutProvider : CutoutProvider {

    companion object {
        private const val FEATURE_NOTCH = 0x20

        fun isSupported(): Boolean {
            return try {
                val feature = Class.forName("android.util.FtFeature")
                feature.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
                    .invoke(null, FEATURE_NOTCH) == true
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun getCutoutRect(activity: Activity): Rect {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val top = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        return Rect(0, top, 0, 0)
    }

    override fun hasCutout(activity: Activity): Boolean = isSupported()
}
