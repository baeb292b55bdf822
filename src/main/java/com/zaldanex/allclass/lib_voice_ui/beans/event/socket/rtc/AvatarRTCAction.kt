package com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc

/**
 * 简述：头像动作
 */
data class AvatarRTCAction(var type: Int, var pfid: String?)
