/*
 * Serializable holder of three integers read from rand_min, rand_max and increase. Each stays 0
 * when its key is absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RandomRedInfo : Serializable {
    @SerializedName("rand_min")
    var randMin = 0

    @SerializedName("rand_max")
    var randMax = 0

    @SerializedName("increase")
    var increase = 0
}
