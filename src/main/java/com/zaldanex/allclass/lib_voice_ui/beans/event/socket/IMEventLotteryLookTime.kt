package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketEntity
import java.io.Serializable

/**
 *    desc : 知晓中奖通知
 */

class IMEventLotteryLookTime : Serializable {

    /**
     * 中奖人列表
     */
    @SerializedName("op_info")
    var opInfo: List<RedpacketEntity>? = null
}
