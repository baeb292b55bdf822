package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

/**
 * 语音房背景消息下发
 */
data class IMEventRoomBackground(
   var url:String? = ""
)
