package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

/**
 * 闲聊语音广场服务器下发推送
 */
data class IMEventChatSquare (
    var nickname: String? = null, //昵称
    var headimg:  String?= null, //头像
    var content:   String?= null, //文字内容
    var display_time:  Int= 0, //弹框持续时长
    var sex:  Int= 0, //性别
    var jump_type: Int = 0 // 0：闲聊房   1：大聊房
)
