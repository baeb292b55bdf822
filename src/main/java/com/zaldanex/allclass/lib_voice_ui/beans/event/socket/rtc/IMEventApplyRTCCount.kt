package com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc

/**
 * 简述：申请上麦人数
 */
data class IMEventApplyRTCCount(
    var num: Int = 0
)
