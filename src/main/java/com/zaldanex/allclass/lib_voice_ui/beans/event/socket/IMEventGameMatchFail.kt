package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName

/**
 * 匹配失败
 */
data class IMEventGameMatchFail(
    @SerializedName("cp_percent")
    var cpPercent: Int = 0
)
