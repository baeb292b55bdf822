/*
 * Extends UserEntity with what a seat occupant carries in the room, from decorations and mute or
 * RTC flags to income, hung gifts, pairing choice and scores. Integer flags default to 0 and
 * strings to null or empty when the JSON lacks them.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.UserEntity

class SeatUserInfo : UserEntity() {
    @SerializedName(value = "hat_icon")
    var rewardCap: String? = null     // 打赏帽子
    @SerializedName(value = "vip_base")
    var frame: String? = ""                // 头像框
    @SerializedName(value = "corner_mark")
    var cornerMark: String? = null
    @SerializedName(value = "source")
    var source: Int = 0               // 来源: 1炫舞的场景接入2AI语音房
    @SerializedName(value = "mute_status")
    var muteStatus: Int = 0           // 是否禁麦
    @SerializedName(value = "rtc_status")
    var rtcStatus: Int = 0            // 用于区分哪些中麦位的人是真的在麦位中
    /**
     * Stored as a Long like charmValue, so values beyond the Int range can be held here, while
     * xdScore is an Int.
     */
    @SerializedName(value = "live_income")
    var liveIncome: Long = 0
    /**
     * Has no SerializedName, so it works as local check state that Gson fills only if the JSON has
     * a key named isCheaked.
     */
    var isCheaked = false
    @SerializedName(value = "is_in_mic")
    var isInMic: Int = 0                  // 是否在麦位上
    @SerializedName(value = "follow_state")
    var followState: Int = 0         // 同财富榜
    @SerializedName(value = "hang_gift")
    var hangGift: HangGiftInfo? = null
    @SerializedName(value = "choose_love_status")
    var chooseStatus: Int = 0        // 是否被抽中
    @SerializedName(value = "choose_pfid")
    var choosePfid: String? = ""        // 选中用户pfid
    @SerializedName(value = "xd_score")
    var xdScore: Int = 0
    @SerializedName(value = "charm_score")
    var charmValue: Long = 0        // 魅力值
    @SerializedName(value = "has_hat")
    var hasHat: Int = 0        // 是否使用了打赏帽子    0-否   1-是
}
