package com.zaldanex.allclass.lib_voice_ui.live

import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo

import io.reactivex.functions.Consumer

// Tags the loaded room with the source it was entered from
class ActionFromConsumer(
    private val actionFrom:String
) : Consumer<RoomAnchorInfo> {
    override fun accept(t: RoomAnchorInfo) {
        // A room without roomInfo passes through untagged.
        t.roomInfo?.actionFrom = actionFrom
    }
}
