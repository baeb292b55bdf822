/*
 * Serializable relation codes read from relation, mute_status and kick_status, each 0 by default.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RelationInfo : Serializable {
    //自己和主播的关系
    //1 主持人 2管理员
    @SerializedName("relation")
    var relation = 0

    //主播对自己的禁麦状态
    //0 解除禁麦 1禁麦  2 禁播
    @SerializedName("mute_status")
    var muteStatus = 0

    /**
     * kickStatus stays 0 when kick_status is absent.
     */
    @SerializedName("kick_status")
    var kickStatus = 0
}
