package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 人气值变化
 */
class IMEventRenQiUpdate : Serializable {

    /**
     * 人气值
     */
    @SerializedName("popularity")
    var popularity: Long = 0

}
