/*
 * Serializable response wrapper pairing a LuckDrawInfo list with a message; the list stays null
 * when "list" is absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LuckDrawList : Serializable {
    @SerializedName("list")
    var list: List<LuckDrawInfo>? = null

    @SerializedName("msg")
    var msg: String = ""
}
