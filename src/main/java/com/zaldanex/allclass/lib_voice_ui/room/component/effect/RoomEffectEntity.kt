package com.zaldanex.allclass.lib_voice_ui.room.component.effect

import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_common.download.DownTaskEntity
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftInfo
import com.zaldanex.allclass.lib_voice_ui.beans.chat.ChatGiftPos

/**
 * One gift effect: written by RoomGiftViewModel from a gift message, read by the effect queue and
 * RoomGiftEffectView.
 */
class RoomEffectEntity {
    /** The effect resource from ResourceManager; its filePath is the video once downloaded. */
    var downTask: DownTaskEntity? = null

    /** How many times the video plays. */
    var count: Int = 0

    /** The receiving position (recipient and combo count). */
    var giftPos: ChatGiftPos? = null

    var sender: UserEntity? = null

    /** 1 when the gift went to all mics. */
    var mode: Int = 0

    var giftInfo: RoomGiftInfo? = null
}
