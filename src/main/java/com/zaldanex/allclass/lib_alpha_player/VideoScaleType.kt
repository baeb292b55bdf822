package com.zaldanex.allclass.lib_alpha_player

/**
 * index is a plain constructor parameter, not a property, so it cannot be read later; ordinal
 * gives the same values, 0 to 10.
 */
enum class VideoScaleType(index: Int) {
    ScaleToFill(0), // 模拟 FILL_XY
    ScaleAspectFitCenter(1), // 模拟 FIT_CENTER
    ScaleAspectFill(2), // 模拟 FIT_CENTER_CROP
    ScaleTopFill(3), // 模拟 FIT_TOP_CROP
    ScaleBottomFill(4), // 模拟 FIT_BOTTOM_CROP
    ScaleLeftFill(5), // 模拟 FIT_LEFT_CROP
    ScaleRightFill(6), // 模拟 FIT_RIGHT_CROP
    ScaleTopFit(7), // 模拟 FIT_TOP
    ScaleBottomFit(8), // 模拟 FIT_BOTTOM
    ScaleLeftFit(9), // 模拟 FIT_LEFT
    ScaleRightFit(10) // 模拟 FIT_RIGHT
}
