package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

//清除礼物气泡 im
data class IMEventAvatarGiftClear(
    val type: Int,
)
