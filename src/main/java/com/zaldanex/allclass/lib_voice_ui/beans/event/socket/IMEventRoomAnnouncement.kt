package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_voice_ui.beans.SuperDanmuInfo

/**
 * im公告
 */
class IMEventRoomAnnouncement : RoomMsgEntity<SuperDanmuInfo>()
