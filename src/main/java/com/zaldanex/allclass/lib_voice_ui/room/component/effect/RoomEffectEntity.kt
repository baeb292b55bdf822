package com.zaldanex.allclass.lib_voice_ui.room.component.effect

import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_common.download.DownTaskEntity
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftInfo
import com.zaldanex.allclass.lib_voice_ui.beans.chat.ChatGiftPos

/**
 * One gift effect to show: built by RoomGiftViewModel from a gift message, queued by
 * GiftEffectQueue and drawn by RoomGiftEffectView.
 */
class RoomEffectEntity {
    /** The receiver this effect is shown for. */
    var pos: ChatGiftPos? = null

    /** The sender. */
    var user: UserEntity? = null

    /** How many times the effect video plays. */
    var playTimes: Int = 0

    /** 1 when the gift went to every mic. */
    var allMic: Int = 0

    var giftInfo: RoomGiftInfo? = null

    /** The effect video's download task; its filePath is set once the file is on disk. */
    var resource: DownTaskEntity? = null
}
