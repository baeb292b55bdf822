package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.UserEntity

/**
 * Extends UserEntity, so the common user fields are read from the same JSON object.
 */
class ManageUserInfo : UserEntity() {
    @SerializedName("to_pfid")
    var toUserId: String? = null
    @SerializedName("mute_status")
    var muteStatus: Int = 0  // 禁麦状态 1-禁麦中 2-取消禁麦
    /**
     * The Gson key is expire_day though the Kotlin name is remindDays; keep the key when renaming.
     */
    @SerializedName("expire_day")
    var remindDays: Int = 0 //  remindDays =0 未入会 1入会未超过2天 2入会超过2天
    @SerializedName("source")
    var source: Int = 0  // 房间类型 1-专属语音房，2-注册渠道，3-绑定渠道
    @SerializedName("consume_live")
    var consume: Int = 0 // 房间累计消耗
    @SerializedName("guard_day") // 守护天数
    var guardedDays: Int = 0
    @SerializedName("is_on_mic_boss")
    var inOnMicBoss: Int = 0  // 是否是上麦嘉宾 1-是
    @SerializedName("boss_join")
    var bossApply :Int = 0// 是否申请过上麦

    @SerializedName("rtc_status")
    var rtcStatus: Int = 0 // 麦克风状态 1-开麦, 2-闭麦
    @SerializedName("is_in_mic")
    var isInMic: Int = 0 // 是否在麦位上 1-是
    //---------------以下为本地添加字段------------
    var inviteClickTimestamp = 0L// 最近一次邀请上麦的时间
}
