package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

//关闭小黑板 im
data class IMEventBlackBoardHide(
    var none: Any? = null,
)
