/*
 * UserEntity subclass that adds openGold, read from open_gold and 0 when absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.UserEntity

class RedpacketBestLuck : UserEntity() {
    @SerializedName("open_gold")
    var openGold = 0
}
