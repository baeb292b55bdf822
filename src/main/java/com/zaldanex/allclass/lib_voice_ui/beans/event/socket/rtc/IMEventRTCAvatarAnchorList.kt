package com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc

import com.zaldanex.allclass.lib_voice_ui.beans.AvatarPosInfo

/**
 * 虚拟形象
 * 当前连麦列表
 */
data class IMEventRTCAvatarAnchorList(
    var list: List<AvatarPosInfo>?,
    var action: AvatarRTCAction?
)
