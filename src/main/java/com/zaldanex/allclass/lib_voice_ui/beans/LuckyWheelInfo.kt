/*
 * Serializable wrapper holding an ordinary and a gold LuckyTimeInfo plus a page URL; each block
 * stays null when its key is absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LuckyWheelInfo : Serializable {
    @SerializedName("lucky_times")
    var luckyTimes: LuckyTimeInfo? = null
    @SerializedName("gold_lucky_times")
    var goldLuckyTimes: LuckyTimeInfo? = null
    @SerializedName("turntable_url")
    var luckyWheelH5Url: String? = ""
}
