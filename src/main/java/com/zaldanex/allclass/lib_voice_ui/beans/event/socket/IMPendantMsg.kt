/*
 * Pendant message holding msg_type as a string and its content as a raw, unparsed JsonObject.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class IMPendantMsg : Serializable {
    var content: JsonObject? = null

    @SerializedName("msg_type")
    var msgType: String = ""
}
