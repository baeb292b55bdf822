/*
 * Holds a nullable url and an integer time, read from JSON keys of the same names.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VoiceInfo : Serializable {
    @SerializedName("url")
    var url: String? = ""
    @SerializedName("time")
    var time: Int = 0
}
