/*
 * Serializable banner item with cover, id and an aspect ratio read from height_ratio, defaulting
 * to 2.8.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 主页、榜单等。轮播图数据
 */
open class MixBannerEntity : Serializable {
    var cover: String? = null
    var id: Int = 0
    @SerializedName("height_ratio")
    var aspectRatio: Float = 2.8f // 长宽比例
}
