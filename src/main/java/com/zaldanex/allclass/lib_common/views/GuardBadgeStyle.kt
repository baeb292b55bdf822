/*
 * Maps a guard style number to one of five badge looks, each an icon with a start and an end
 * color. fromType uses the number as the constant's index and falls back to STYLE_01 for any
 * negative or out-of-range number.
 */
package com.zaldanex.allclass.lib_common.views

import androidx.annotation.DrawableRes
import com.zaldanex.allclass.lib_common.R

/**
 * 守护徽章的五种样式 (guard_style 0..4): 图标与渐变色.
 */
enum class GuardBadgeStyle(@DrawableRes val iconId: Int, private val startColor: Int, private val endColor: Int) {
    STYLE_01(R.drawable.ic_guard_badge_style_01, 0xFF4A7BFF.toInt(), 0xFF8FB0FF.toInt()),
    STYLE_02(R.drawable.ic_guard_badge_style_02, 0xFF9B4DFF.toInt(), 0xFFC79BFF.toInt()),
    STYLE_03(R.drawable.ic_guard_badge_style_03, 0xFFFF5C8A.toInt(), 0xFFFF9EB9.toInt()),
    STYLE_04(R.drawable.ic_guard_badge_style_04, 0xFFFF8A00.toInt(), 0xFFFFC266.toInt()),
    STYLE_05(R.drawable.ic_guard_badge_style_05, 0xFF1FB57A.toInt(), 0xFF7EE0B5.toInt());

    fun alphaSolidColor(alpha: Float): Int = withAlpha(startColor, alpha)

    fun alphaGradientColor(alpha: Float): IntArray = intArrayOf(withAlpha(startColor, alpha), withAlpha(endColor, alpha))

    /**
     * Replaces the color's alpha byte: alpha 0.5 gives 0.5 × 255 = 127 (0x7F), so 0xFF4A7BFF
     * becomes 0x7F4A7BFF. Values outside 0..1 are clamped first.
     */
    private fun withAlpha(color: Int, alpha: Float): Int =
        ((alpha.coerceIn(0f, 1f) * 255).toInt() shl 24) or (color and 0x00FFFFFF)

    companion object {
        /**
         * An unknown style falls back to the first one.
         */
        @JvmStatic
        fun fromType(type: Int): GuardBadgeStyle = values().getOrElse(type) { STYLE_01 }
    }
}
