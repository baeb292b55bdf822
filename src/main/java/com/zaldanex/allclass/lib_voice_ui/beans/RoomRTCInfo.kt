/*
 * Holds the room's seat and microphone state, parsed by Gson from snake_case keys and Serializable
 * so it can be passed between Android components. The two seat lists hold SeatPosInfo entries and
 * stay null when their keys are absent, while the integer status fields fall back to 0.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RoomRTCInfo : Serializable {
    // rtc相关
    @SerializedName(value = "cur_game_step")       // 当前游戏进度
    var curGameStep: Int = 0
    @SerializedName(value = "mic_position")        // 麦位占位信息
    var seatPosList: List<SeatPosInfo>? = null
    @SerializedName(value = "avatar_mic_position") // 头像麦位占位
    var avatarPosList: List<AvatarPosInfo>? = null
    @SerializedName(value = "my_rtc_status")       // 自己的麦位状态
    var myRtcStatus: Int = 0
    @SerializedName(value = "my_mute_status")      // 自己的禁麦状态
    var myMuteStatus: Int = 0
    @SerializedName(value = "mic_boss_status")     // 自己的上麦状态(0普通;1上麦中;2老板;3管理请下)
    var micBossStatus: Int = 0
    @SerializedName(value = "mic_boss_info")       // 老板信息
    var micBossInfo: SeatPosInfo? = null
    @SerializedName(value = "mic_compere_info")    // 主持信息
    var micCompereInfo: SeatPosInfo? = null

    /**
     * Has no SerializedName, so under Gson's default naming it is matched only by the key
     * curHostUid, and it stays an empty string when that key is missing.
     */
    var curHostUid: String = ""
}
