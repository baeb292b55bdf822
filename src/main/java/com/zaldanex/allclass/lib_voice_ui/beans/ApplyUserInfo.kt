/*
 * Gson reads the applicant count and a nullable list of ManageUserInfo entries.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

/**
 * 上麦申请列表
 */
class ApplyUserInfo {
    @SerializedName("num")
    var num: Int = 0 // 上麦申请人数
    @SerializedName("list")
    var userApplyList: ArrayList<ManageUserInfo>? = null// 上麦人信息列表
}
