/*
 * Serializable admin counts and mute state for one user, read by Gson.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ManageAuthInfo : Serializable {
    /**
     * Has no annotation, so Gson fills it only from a userId key; otherwise it stays null.
     */
    var userId: String? = null

    @SerializedName("total_admin")
    var totalAdmin: Int = 0

    @SerializedName("curadmin")
    var curAdmin: Int = 0

    @SerializedName("mute_status")
    var muteStatus: Int = 0

    @SerializedName("is_room_sign_anchor") // 是否为公会签约主播 1-是 0-否
    var isGuildAnchor: Int = 0

    @SerializedName("is_room_manager") // 是否为房间管理员 1-是 0-否
    var isRoomAdmin: Int = 0
}
