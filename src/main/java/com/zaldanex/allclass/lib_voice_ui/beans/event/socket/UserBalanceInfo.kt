/*
 * Two balance values read by Gson from snake_case keys; both default to zero when a key is absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName

class UserBalanceInfo {
    @SerializedName("cat_food")
    var catFood: Long = 0
    @SerializedName("gold_balance")
    var goldBalance: Double = 0.0
}
