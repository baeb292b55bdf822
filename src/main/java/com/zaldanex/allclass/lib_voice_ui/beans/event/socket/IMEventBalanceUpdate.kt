/*
 * Holds a Serializable balance-update IM message; Gson maps its JSON keys pfid and info onto these
 * fields.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//余额更新 im
class IMEventBalanceUpdate : Serializable {
    @SerializedName("pfid")
    var userId: String? = ""

    /**
     * Stays null when the message carries no info key.
     */
    @SerializedName("info")
    var balanceInfo: UserBalanceInfo? = null
}
