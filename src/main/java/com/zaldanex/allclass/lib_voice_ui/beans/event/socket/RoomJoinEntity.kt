/*
 * Room-join payload read by Gson; each field is renamed to its JSON key, and a missing key keeps
 * the empty-string or zero default.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RoomJoinEntity: Serializable {
    @SerializedName("site_icon")
    var siteIcon: String = ""

    @SerializedName("room_icon")
    var roomIcon: String = ""

    @SerializedName("effect_id")
    var effectResId: Long = 0

    @SerializedName("show_type")
    var isSmallEffect = 0

    @SerializedName("bgimg")
    var backgroundImage: String = ""
}
