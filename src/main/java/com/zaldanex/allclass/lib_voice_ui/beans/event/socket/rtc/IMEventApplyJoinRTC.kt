package com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc

import com.google.gson.annotations.SerializedName

/**
 * 简述：申请上麦
 */
data class IMEventApplyJoinRTC(
    @SerializedName("pfid")
    var userId: String? = "",
    @SerializedName("nickname")
    var nickname: String? = "",
    @SerializedName("headimg")
    var avatar: String? = "",
    @SerializedName("to_pfid")
    var toUserId: String? = "",
    @SerializedName("mic_position")
    var seatPosition: Int = 0,
    @SerializedName("sex")
    var userSex: Int = 0
)
