/*
 * Payload for a room-close socket event; Gson maps each snake_case key onto a field that has a
 * non-null default.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class IMEventRoomClose : Serializable{
    @SerializedName("user_count")
    var userCount:Int = 0
    @SerializedName("reason")
    var reason:String = ""
    @SerializedName("live_id")
    var liveId:String = ""
}
