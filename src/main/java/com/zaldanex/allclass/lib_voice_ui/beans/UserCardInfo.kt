/*
 * Groups what a user card shows: the user, RTC status, gold and diamond counts, follow state, VIP,
 * management rights and guard group. Each value is read from its own JSON key.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserCardInfo : Serializable {
    @SerializedName("user")
    var userInfo: UserMiniInfo? = null

    @SerializedName("rtc")
    var rtcInfo: RTCStatusInfo? = null

    /**
     * Read from the gold_num key, but Kotlin code uses the name consumeNoteCount.
     */
    @SerializedName("gold_num")
    var consumeNoteCount: Long = 0

    @SerializedName("diamond_num")
    var incomeDiamondCount: Long = 0

    @SerializedName("follow_state")
    var followState: Int = 0

    @SerializedName("vip")
    var vipInfo: UserVipInfo? = null

    @SerializedName("manage_data")
    var manageInfo: ManageAuthInfo? = null

    @SerializedName("guard")
    var guardInfo: GuardGroupInfo? = null
}
