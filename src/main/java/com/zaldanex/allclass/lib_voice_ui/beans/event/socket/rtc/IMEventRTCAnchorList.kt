package com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc

import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo

/**
 * 当前连麦列表
 */
data class IMEventRTCAnchorList(
    var list: List<SeatPosInfo>?
)
