package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import com.zaldanex.allclass.lib_voice_ui.beans.SeatUserInfo
import com.zaldanex.allclass.lib_voice_ui.beans.chat.ChatGiftFlash
import com.zaldanex.allclass.lib_voice_ui.beans.chat.ChatGiftPos

/**
 * queryBlock maps a target string to a pair of the seat number (-1 when not seated) and its SeatUserInfo.
 */
data class GiftPathData(
    val sendUser: String,
    val giftIcon: String,
    val giftTail: String,
    val giftFlash: ChatGiftFlash?,
    val giftPosList: List<ChatGiftPos>,
    val queryBlock: (target: String) -> Pair<Int, SeatUserInfo?>,
)
