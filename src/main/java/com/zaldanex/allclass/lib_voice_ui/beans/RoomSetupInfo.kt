/*
 * Wraps the room's info and its tag history, read from the keys room and tag; either stays null if
 * absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RoomSetupInfo : Serializable{
    @SerializedName(value = "room")
    var roomInfo: RoomInfo? = null

    @SerializedName(value = "tag")
    var tagHistory: RoomTagHistory? = null
}
