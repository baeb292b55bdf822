/*
 * Carries one chat gift as read from JSON: its id, all_mic flag, animation resource and play
 * count, positions, tail, icon, income, pile info, flash effect and message limit.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.chat

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarGiftInfo

import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Fields the
 * JSON omits then keep these defaults.
 */
data class ChatGiftInfo(
    @SerializedName("id")
    var giftId: Long = 0,
    @SerializedName("all_mic")
    var allMic: Int = 0,
    @SerializedName("anim_res_id")
    var animResId: Long = 0,
    @SerializedName("anim_play_times")
    var playTimes: Int = 0,
    @SerializedName("poslist")
    var giftPos: ArrayList<ChatGiftPos>? = null,
    @SerializedName("tail")
    var giftTail: String? = "",
    @SerializedName("img")
    var giftIcon: String? = "",
    @SerializedName("diamond_live")
    var totalIncome: Long = 0,
    @SerializedName("gift_pile")
    var giftPile: AvatarGiftInfo? = null,
    @SerializedName("gift_mic")
    var giftFlash: ChatGiftFlash? = null,
    @SerializedName("msg_limit")
    var msgLimit: Int = 0,
)
