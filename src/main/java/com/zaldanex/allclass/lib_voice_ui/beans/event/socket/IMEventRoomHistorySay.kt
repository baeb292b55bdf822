/*
 * Batch of past room messages; msgs defaults to null.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import java.io.Serializable
import java.util.ArrayList

class IMEventRoomHistorySay: Serializable {
    var msgs:ArrayList<RoomMsgEntity<Any>>? = null
}
