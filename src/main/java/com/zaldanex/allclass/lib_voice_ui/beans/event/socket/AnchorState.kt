package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

//主播状态 im
data class AnchorState(
    val s: String? = "",
    val a: String? = ""
)
