/*
 * Rejection payload for a room message; ret_msg maps to msg, defaulting to empty.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class IMEventRoomMsgReject: Serializable {
    @SerializedName("ret_msg")
    var msg:String = ""
}
