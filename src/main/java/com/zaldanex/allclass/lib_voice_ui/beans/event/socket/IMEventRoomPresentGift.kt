/*
 * Gift event typed as RoomMsgEntity over ChatGiftInfo, adding no members.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_voice_ui.beans.chat.ChatGiftInfo

class IMEventRoomPresentGift: RoomMsgEntity<ChatGiftInfo>()
