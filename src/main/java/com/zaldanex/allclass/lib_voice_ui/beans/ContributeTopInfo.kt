/*
 * Serializable entry on the contribution board that Gson fills: rank, pfid as userId and headimg
 * as avatar.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 贡献榜用户信息
 */
class ContributeTopInfo: Serializable {
    @SerializedName("rank")
    var rank: Int = 0

    @SerializedName("pfid")
    var userId: String? = ""

    @SerializedName("headimg")
    var avatar: String? = ""
}
