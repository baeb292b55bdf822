package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

/**
 * 切换房状态通知
 * 1:房主在房间;0:离开,管理员逻辑也一样，且只在自己所在房生效
 */
data class IMEventRoomAdminUpdate(
    var state: Int = 0 //状态
)
