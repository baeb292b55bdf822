package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

//主播广播 im
data class IMEventAnchorBroadcast(
    val type: Int = 0,
    val at: String? = "",
    val content: AnchorState? = null
)
