/*
 * Represents one selectable room tag as an id and name pair; the id starts empty and the name
 * null.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RoomTagInfo:Serializable {
    @SerializedName(value = "tag_id")
    var tagId: String? = ""

    @SerializedName(value = "tag_name")
    var tagName: String? = null
}
