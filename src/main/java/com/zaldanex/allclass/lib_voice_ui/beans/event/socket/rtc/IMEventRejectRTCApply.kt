package com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc

/**
 * 拒绝连麦申请
 */
data class IMEventRejectRTCApply(
    var pfid: String? = "",
    var to_pfid: String? = "",
    var nickname: String? = null,
    var type: Int = 0
)
