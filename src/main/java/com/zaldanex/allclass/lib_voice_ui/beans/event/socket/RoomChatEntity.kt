/*
 * Chat entry in a room, read and written by Gson and Serializable; all fields are mutable and
 * start null, zero or empty until decoding fills them.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.RichTextUIItem
import java.io.Serializable

open class RoomChatEntity : Serializable {
    var avatar_icon: String? = null
    var border_cr: String? = null
    var bg_cr: String? = null
    var avatar_rare: Int = 0
    @SerializedName("pfid")
    var userId: String = ""

    var at: ArrayList<String>? = null

    var content: ArrayList<RichTextUIItem>? = null

    var title: ArrayList<RichTextUIItem>? = null

    var headimg: String? = null

    /**
     * Compared against the TYPE_ constants below; the default 0 equals TYPE_ICON.
     */
    var msg_type = 0

    companion object {
        const val TYPE_ICON = 0
        const val TYPE_TEXT = 1
        const val TYPE_FAMILY = 2
        const val TYPE_LINE = 3
    }
}
