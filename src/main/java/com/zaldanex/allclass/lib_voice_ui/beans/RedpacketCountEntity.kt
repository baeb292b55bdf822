/*
 * Serializable pair of integers read from delay_num and delay_sec, each 0 when absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RedpacketCountEntity : Serializable {
    @SerializedName("delay_num")
    var delayNum = 0

    @SerializedName("delay_sec")
    var delaySec = 0
}
