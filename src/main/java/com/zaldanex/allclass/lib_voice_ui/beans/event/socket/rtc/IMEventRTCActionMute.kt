package com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc

/**
 *禁麦
 */
data class IMEventRTCActionMute(
    var pfid: String? = "",
    var to_pfid: String? = ""
)
