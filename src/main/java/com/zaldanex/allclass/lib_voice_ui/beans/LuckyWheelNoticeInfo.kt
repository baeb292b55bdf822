/*
 * Adds a top background image and two height ratios to the fields inherited from SuperDanmuInfo;
 * both ratios stay 0 when absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class LuckyWheelNoticeInfo : SuperDanmuInfo() {
    @SerializedName("background")
    var background: String? = null  // 顶部背景图
    @SerializedName("webp_ratio")
    var webpRatio = 0f   // 动画区域占背景高度比
    @SerializedName("bottom_ratio")
    var bottomRatio = 0f // 底部条区域占背景高度比
}
