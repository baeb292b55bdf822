/*
 * Converts dp to px with the display density of AppLifecycleTracker's context, which is read on
 * every call. The Int forms all go through lib_utils dip2px and return Int. The Float forms
 * multiply by the density and keep the fraction, so dpToPx(1.5f) at density 3 gives 4.5f.
 */
package com.zaldanex.allclass.lib_common.misc

import com.zaldanex.allclass.lib_common.AppLifecycleTracker

/**
 * dp → px with the application context: the single-argument forms of lib_utils.DensityUtils.
 */
object DensityUtils {

    private val density: Float
        get() = AppLifecycleTracker.context.resources.displayMetrics.density

    @JvmStatic
    fun dp(dp: Int): Int = dp(dp.toFloat())

    @JvmStatic
    fun dp(dp: Float): Int = com.zaldanex.allclass.lib_utils.DensityUtils.dip2px(AppLifecycleTracker.context, dp)

    @JvmStatic
    fun dpToPx(dp: Int): Int = dp(dp)

    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * density

    @JvmStatic
    fun dp2px(dp: Int): Int = dp(dp)

    @JvmStatic
    fun dp2px(dp: Float): Float = dpToPx(dp)

    @JvmStatic
    fun dip2px(dp: Int): Int = dp(dp)
}

fun dp(value: Int): Int = DensityUtils.dp(value)

/**
 * Unlike DensityUtils.dp(Float), which returns Int, this returns the Float product unchanged.
 */
fun dp(value: Float): Float = DensityUtils.dpToPx(value)

@JvmName("intDp")
fun Int.dp(): Int = DensityUtils.dp(this)

@JvmName("floatDp")
fun Float.dp(): Float = DensityUtils.dpToPx(this)

val Int.dp: Int
    get() = DensityUtils.dp(this)

val Int.dpInt: Int
    get() = DensityUtils.dp(this)

val Int.dp2px: Int
    get() = DensityUtils.dp(this)
