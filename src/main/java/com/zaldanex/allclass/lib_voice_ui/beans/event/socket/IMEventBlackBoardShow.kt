package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

//打开小黑板 im
data class IMEventBlackBoardShow(
    var imgurl: String? = "", //图片地址
)
