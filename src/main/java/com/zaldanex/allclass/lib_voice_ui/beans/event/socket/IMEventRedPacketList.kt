package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_voice_ui.beans.RoomRedpacketEntity

/**
 *    desc :房间红包语音消息
 * play_voice=1播放语音
 */

class IMEventRedPacketList : RoomMsgEntity<RoomRedpacketEntity>()
