/*
 * Serializable Gson bean pairing a gift icon with a count_down value stored as a Long.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class HangGiftInfo : Serializable {
    @SerializedName("gift_icon")
    var giftIcon: String? = ""

    @SerializedName("count_down")
    var countDown: Long = 0
}
