/*
 * Names a room template by integer id; id stays 0 and name null when the JSON omits them.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RoomTemplate : Serializable {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String? = null
}
