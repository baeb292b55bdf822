/*
 * Keeps the current room's RoomAnchorInfo in one nullable slot and answers questions about it:
 * whether another info is the same live, and whether the AuthSession user is the anchor, the
 * current host or on a mic seat. The setters overwrite the slot, and clearing it makes every
 * predicate read null fields.
 */
package com.zaldanex.allclass.lib_voice_ui.room.independent

import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo

/**
 * RoomAnchor相关处理
 */
class RoomAnchorManager {

    private var roomAnchorInfo: RoomAnchorInfo? = null


    fun clearRoomAnchorInfo() {
        this.roomAnchorInfo = null
    }


    /**
     * A non-null anchor is required, and both the user ids and the live ids must match; a missing
     * value on either side compares as null, so two infos that both lack these ids count as the
     * same live.
     */
    fun isSameLive(anchor: RoomAnchorInfo?): Boolean {
        return anchor != null && anchor.anchorInfo?.userId == roomAnchorInfo?.anchorInfo?.userId && anchor.roomInfo?.liveId == roomAnchorInfo?.roomInfo?.liveId
    }

    fun setRoomAnchorInfo(anchor: RoomAnchorInfo?) {
        this.roomAnchorInfo = anchor
    }

    fun getRoomAnchorInfo(): RoomAnchorInfo? {
        return this.roomAnchorInfo
    }

    //判断是否在麦上
    fun isOnMicSeat(): Boolean {
        // False when no info is held, since null never equals 1.
        return roomAnchorInfo?.rtcInfo?.myRtcStatus == 1
    }


    fun isAnchorSelf(): Boolean {
        return roomAnchorInfo?.anchorInfo?.userId == AuthSession.userId
    }

    fun isSelfHostedRoom(): Boolean {
        // A room whose templateType is 8 is never self-hosted, even when the user is its anchor.
        if (roomAnchorInfo?.roomInfo?.templateType == 8) {
            return false
        }
        return roomAnchorInfo?.anchorInfo?.userId == AuthSession.userId
    }

    fun isCurrentHostSelf(): Boolean {
        return roomAnchorInfo?.rtcInfo?.curHostUid == AuthSession.userId
    }


    fun stopRecording() {
        // Runs only when a liveId is known; both callbacks are empty, so the outcome is ignored.
        roomAnchorInfo?.roomInfo?.liveId?.also {
            RoomRepository.instance
                .endRecord(it)
                .subscribe({

                }, {

                })
        }
    }


    fun replaceRoomAnchorInfo(roomAnchorInfo: RoomAnchorInfo?) {
        this.roomAnchorInfo = roomAnchorInfo
    }
}
