package com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc

import com.google.gson.annotations.SerializedName

/**
 * 简述：同意上麦申请
 */
data class IMEventAcceptRTCApply(
    @SerializedName("pfid")
    var userId: String? = "",
    @SerializedName("to_pfid")
    var toUserId: String? = "",
    @SerializedName("source")
    var source: Int = 0,
    @SerializedName("mic_position")
    val micPosition: Int = 0
)
