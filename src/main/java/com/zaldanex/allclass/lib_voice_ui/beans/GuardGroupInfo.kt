/*
 * Serializable Gson bean for a guild summary: a style value, the member total, whether the current
 * user belongs, the title and an action.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import java.io.Serializable

//公会信息
class GuardGroupInfo : Serializable {

    @SerializedName("guard_style")
    var guardStyle: Int = 0

    @SerializedName("num")
    var totalNumber: Long = 0//公会总数

    /**
     * Read from is_guard as an integer flag, not a Boolean, so checks must compare it against
     * numbers.
     */
    @SerializedName("is_guard")
    var isGuardMember: Int = 0

    @SerializedName("title")
    var guardTitle: String? = ""//公会名称

    @SerializedName("action")
    var action: ActionEntity? = null
}
