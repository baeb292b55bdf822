/*
 * Wraps a nullable room and anchor record and exposes its nested fields as non-null strings. Each
 * getter returns "" when any link in its chain is null.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo

data class UIEventJoinRoom(val roomAnchorInfo: RoomAnchorInfo?) {

    fun getLiveId(): String {
        return roomAnchorInfo?.roomInfo?.liveId ?: ""
    }

    fun getLiveKey(): String {
        return roomAnchorInfo?.roomInfo?.liveKey ?: ""
    }

    fun getAnchorId(): String {
        return roomAnchorInfo?.anchorInfo?.userId ?: ""
    }

    fun getNickName(): String {
        return roomAnchorInfo?.anchorInfo?.nickname ?: ""
    }

    /**
     * The room id is read from rtcConf, not from roomInfo as liveId and liveKey are.
     */
    fun getRoomId(): String {
        return roomAnchorInfo?.rtcConf?.roomId ?: ""
    }

}
