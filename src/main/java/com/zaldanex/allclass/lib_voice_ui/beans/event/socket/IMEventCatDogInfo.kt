package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_voice_ui.beans.RoomCatDogInfo

//猫狗信息 im
class IMEventCatDogInfo : RoomMsgEntity<RoomCatDogInfo>()
