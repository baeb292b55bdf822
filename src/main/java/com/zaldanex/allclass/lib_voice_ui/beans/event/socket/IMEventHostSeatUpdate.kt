package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo

/**
 * 房主换坐下麦通知
 */
class IMEventHostSeatUpdate : SeatPosInfo()
