/*
 * One tab of the blind box home page: its id, title, tips and a nullable list of BoxBean entries.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

/**
 * 盲盒首页数据
 * 页签类数据bean
 */
class BoxTabBean {

    @SerializedName("list")
    var list: ArrayList<BoxBean>? = null

    /**
     * 页签id
     */
    @SerializedName("type")
    var type = 0

    /**
     * 页签标题
     */
    @SerializedName("title")
    var title: String = ""

    @SerializedName("tips")
    var tips: String = ""
}
