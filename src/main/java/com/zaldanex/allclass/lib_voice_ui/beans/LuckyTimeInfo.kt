/*
 * Gson-mapped, serializable timing, rate and prize data for one lucky-time block, used twice
 * inside LuckyWheelInfo.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LuckyTimeInfo : Serializable {
    @SerializedName("total_secs")
    var totalSeconds: Long = 0
    @SerializedName("cur_secs")
    var curSeconds: Long = 0
    /**
     * Has no annotation, so Gson fills it only from a key named deadlineSeconds; otherwise it
     * stays 0.
     */
    var deadlineSeconds: Long = 0
    @SerializedName("winning_rate")
    var winningRate = 0
    @SerializedName("lottery_type")
    var lotteryType = 0
    @SerializedName("prize_name")
    var prizeName: String? = ""
    @SerializedName("img")
    var luckyTimeImg: String? = ""
    @SerializedName("luckytime_url")
    var luckyTimeH5Url: String? = ""
}
