/*
 * Serializable block settings: image, message and a ratio that Gson reads from key height_ratio,
 * keeping 1.0 when absent.
 */
package com.zaldanex.allclass.lib_voice_ui.home.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class MixBlockConfig : Serializable {
    var img: String? = null
    var msg: String? = null

    @SerializedName("height_ratio")
    var ratio: Float = 1.0f
}
