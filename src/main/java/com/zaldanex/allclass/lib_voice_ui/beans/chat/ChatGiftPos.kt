package com.zaldanex.allclass.lib_voice_ui.beans.chat

import com.google.gson.annotations.SerializedName

//连击位置 im
data class ChatGiftPos(
    @SerializedName("pfid")
    var toUid: String? = "",
    @SerializedName("nickname")
    var toNickname: String? = "",
    @SerializedName("headimg")
    var toAvatar: String? = "",
    @SerializedName("combo_total")
    var comboTotal: Int = 0,
    @SerializedName("combo_count")
    var comboTimes: Int = 0,
    @SerializedName("live_income")
    var liveIncome: Long = 0,
    @SerializedName("charm_score")
    var charmValue: Long = 0,
)
