/*
 * Serializable result with a sender, a best_luck user, the open_gold and total_gold integers and a
 * Double balance.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.UserEntity
import java.io.Serializable

class RedpacketResult : Serializable {
    var sender: UserEntity? = null

    @SerializedName("best_luck")
    var bestLuck: RedpacketBestLuck? = null

    @SerializedName("open_gold")
    var openGold = 0

    @SerializedName("total_gold")
    var totalGold = 0

    /**
     * Because balance is a Double, a fractional JSON number parses here, whereas the Int fields
     * would reject it.
     */
    @SerializedName("balance")
    var balance = 0.0
}
