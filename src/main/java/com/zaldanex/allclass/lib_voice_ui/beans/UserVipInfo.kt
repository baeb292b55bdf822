/*
 * VIP state as an Int flag read from is_vip, plus an optional ActionEntity. Both fall back to
 * their defaults when the keys are missing.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

import java.io.Serializable

class UserVipInfo : Serializable {
    @SerializedName("is_vip")
    var isVip: Int = 0

    @SerializedName("action")
    var action: ActionEntity? = null
}
