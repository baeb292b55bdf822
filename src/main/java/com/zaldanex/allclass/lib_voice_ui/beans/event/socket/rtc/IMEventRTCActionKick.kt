package com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc

/**
 * 简述：踢出操作
 */
data class IMEventRTCActionKick(
    var pfid: String? = "",
    var to_pfid: String? = "",
)
