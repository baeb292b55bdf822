/*
 * Serializable config whose r_type starts at -1, where RedLimitList's starts at 0. The config key
 * fills a list of RedLimitList.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RedLimitBean : Serializable {
    @SerializedName("r_type")
    var type = -1

    @SerializedName("config")
    var list: List<RedLimitList>? = null
}
