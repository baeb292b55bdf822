package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 *
 *交友匹配结果
 * */
class IMEventMatchResultInfo : Serializable {

    /**
     * 归属uid
     */
    @SerializedName("pfid")
    var pfid: String? = null

    /**
     * 头像
     */
    @SerializedName("headimg")
    var headimg: String? = null

    /**
     * 昵称
     */
    @SerializedName("nickname")
    var nickname: String? = null

    /**
     * 性别，1男，2女
     */
    @SerializedName("sex")
    var sex: Int = 0

    /**
     * 归属uid
     */
    @SerializedName("to_pfid")
    var toPfid: String? = null

    /**
     * 头像
     */
    @SerializedName("to_headimg")
    var toHeadimg: String? = null

    /**
     * 昵称
     */
    @SerializedName("to_nickname")
    var toNickname: String? = null

    /**
     * 性别，1男，2女
     */
    @SerializedName("to_sex")
    var toSex: Int = 0

    /**
     * 匹配状态 1表示匹配成功 0表示不成功
     */
    @SerializedName("match_status")
    var matchStatus: Int = 0
}
