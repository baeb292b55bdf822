/*
 * Serializable red packet detail whose id, description and condition start as empty strings. Gson
 * fills sender from user, receiveType from precondition, senderPfid from sender_pfid and
 * redLimitProd from prod_info. The other fields use their own names, so the key count_down must
 * match exactly.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.RedLimitProd
import com.zaldanex.allclass.lib_common.beans.UserEntity
import java.io.Serializable

/**
 * 红包详情实体类
 */
class RedpacketEntity : Serializable {
    var id = ""
    var description = ""
    var condition = ""
    var cover: String? = null
    var count_down = 0
    /**
     * endTime has no SerializedName, so Gson reads the key endTime as written.
     */
    var endTime: Long = 0

    @SerializedName("user")
    var sender: UserEntity? = null

    @SerializedName("precondition")
    var receiveType //1:金币 2：根据关系
            = 0

    @SerializedName("sender_pfid")
    var senderPfid: String = ""


    @SerializedName("prod_info")
    var redLimitProd: RedLimitProd? = null
}
