package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_voice_ui.beans.LuckyWheelNoticeInfo

/*
    IM幸运转盘变化
* */
class IMEventLuckyWheelNotice : RoomMsgEntity<LuckyWheelNoticeInfo>()
