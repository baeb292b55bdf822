/*
 * Holds the room's current tag id and name together with the list of selectable RoomTagInfo tags.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RoomTagHistory: Serializable {
    @SerializedName(value = "tag_id")
    var tagId: String? = ""

    @SerializedName(value = "tag_name")
    var tagName: String? = null

    @SerializedName(value = "tag_list")
    var tagList: MutableList<RoomTagInfo>? = null
}
