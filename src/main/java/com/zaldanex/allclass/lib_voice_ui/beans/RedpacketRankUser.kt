/*
 * UserEntity subclass for a ranked entry. Its name is read from the mark key and openGold from
 * open_gold.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.UserEntity

class RedpacketRankUser : UserEntity() {
    var type //派系 1：m 2:w
            = 0
    /**
     * num is read from the key num and is 0 when absent.
     */
    var num = 0
    @SerializedName("mark")
    var name: String? = null

    @SerializedName("open_gold")
    var openGold = 0
}
