/*
 * Blind box entry that Gson fills for a list: id, type, images, tag, label and description, with
 * separate single and ten LotteryBean options.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

/**
 * 盲盒列表数据
 */
class BoxBean {
    /**
     * 盲盒id
     */
    @SerializedName("id")
    var id = 0
    @SerializedName("type")
    var type = 0
    @SerializedName("cover")
    var cover: String = "" // 盲盒图片
    @SerializedName("theme_url")
    var themeUrl: String = "" // 盲盒主题背景
    /**
     * 标签名 允许为空
     */
    @SerializedName("tag")
    var tag: String = ""
    /**
     * This field has no SerializedName, so Gson uses the field name isRight as its key, and it
     * defaults to false.
     */
    var isRight: Boolean = false
    /**
     * label 文案
     */
    @SerializedName("label")
    var label: String = ""

    @SerializedName("single")
    var single: LotteryBean? = null
    @SerializedName("ten")
    var ten: LotteryBean? = null

    @SerializedName("des")
    var des: String = ""
}
