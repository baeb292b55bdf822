package com.zaldanex.allclass.lib_utils

import android.content.Context

/**
 * dp to pixel conversion and the screen size in pixels. dip2px, dp2px and dpToPx are one conversion,
 * rounded to the nearest pixel. A null context gives 0.
 */
object DensityUtils {

    @JvmStatic
    fun dip2px(context: Context?, dpValue: Float): Int {
        val density = context?.resources?.displayMetrics?.density ?: return 0
        return (dpValue * density + 0.5f).toInt()
    }

    @JvmStatic
    fun dp2px(context: Context?, dpValue: Float): Int = dip2px(context, dpValue)

    @JvmStatic
    fun dpToPx(context: Context?, dpValue: Float): Int = dip2px(context, dpValue)

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = context?.resources?.displayMetrics?.widthPixels ?: 0

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = context?.resources?.displayMetrics?.heightPixels ?: 0

    @JvmStatic
    fun screenWidth(context: Context?): Int = getScreenWidth(context)
}
