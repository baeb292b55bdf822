package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

import com.zaldanex.allclass.lib_livechat.socket.SocketEvent

/**
 *  房间socket连接状态
 */
data class UIEventRoomConnectStatus(var status: SocketEvent.enmSocketStatus?)
