/*
 * Splash ad data extending BaseBannerData with a display time defaulting to 3.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName

/**
 * 开屏广告配置
 */
open class OpenADData : BaseBannerData() {
    @SerializedName("ad_stay_time")
    var adStayTime: Long = 3  // 广告显示时长
}
