package com.zaldanex.allclass.lib_utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * dp to px conversion and screen size in px. Without a context the system display metrics are used.
 */
object DensityUtils {

    private fun metrics(context: Context?): DisplayMetrics =
        (context?.resources ?: Resources.getSystem()).displayMetrics

    /**
     * Rounds to the nearest px: 14 dp at density 3 gives 42.
     */
    @JvmStatic
    fun dip2px(context: Context?, dpValue: Float): Int = (dpValue * metrics(context).density + 0.5f).toInt()

    @JvmStatic
    fun dip2px(context: Context?, dpValue: Int): Int = dip2px(context, dpValue.toFloat())

    @JvmStatic
    fun dp2px(context: Context?, dpValue: Float): Int = dip2px(context, dpValue)

    @JvmStatic
    fun dpToPx(context: Context?, dpValue: Float): Int = dip2px(context, dpValue)

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = metrics(context).widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = metrics(context).heightPixels

    @JvmStatic
    fun screenWidth(context: Context?): Int = getScreenWidth(context)
}

fun Context.getScreenWidth(): Int = DensityUtils.getScreenWidth(this)
