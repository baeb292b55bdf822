package com.zaldanex.allclass.lib_voice_ui.room.component.view.fastsend

import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftInfo

/**
 * Told by FastSendGiftView when its gift is tapped for a quick resend.
 */
interface GiftQuickSendCallback {
    fun onQuickSend(giftInfo: RoomGiftInfo?, sendTime: Long, num: Int)
}
