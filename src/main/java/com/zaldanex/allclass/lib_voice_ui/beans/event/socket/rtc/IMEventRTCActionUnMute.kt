package com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc

/**
 *解禁麦
 */
data class IMEventRTCActionUnMute(
    var pfid: String? = "",
    var to_pfid: String? = ""
)
