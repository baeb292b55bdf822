package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_voice_ui.beans.LuckyTimeInfo
import com.zaldanex.allclass.lib_voice_ui.beans.LuckyWheelStatus

/*
    幸运转盘信息
* */

data class IMEventLuckyWheelNotify(
    val lucky_time: LuckyTimeInfo?,
    val gold_lucky_time: LuckyTimeInfo?,
    val lucky_value: String?,
    val lucky_turntable: LuckyWheelStatus?,
    val msg_type:Int    // 1 即将开始  2 开始   3 结束  4 失败
)
