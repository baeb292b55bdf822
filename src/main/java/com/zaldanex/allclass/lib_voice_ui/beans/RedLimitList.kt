/*
 * Serializable option that pairs an integer r_type with a nullable name.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RedLimitList : Serializable {
    @SerializedName("r_type")
    var type = 0

    @SerializedName("name")
    var name: String? = null
}
