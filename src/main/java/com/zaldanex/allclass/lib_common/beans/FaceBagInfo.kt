/*
 * One face entry whose id, image URL and ratio map from JSON keys, while isAdd and isChecked
 * default to false for UI state.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName

class FaceBagInfo {

    @SerializedName("res_id")
    var resId: String?=""

    //服务器返回的key值为res_src
    @SerializedName("res_src")
    var imgUrl: String?=""

    @SerializedName("ratio")
    var ratio: String?=""

    //是否是添加自定义表情
    var isAdd = false

    //是否被选中
    var isChecked = false
}
