package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo

//Boss座位更新 im
class IMEventBossSeatUpdate : SeatPosInfo()
