/*
 * Serializable real-time room configuration read by Gson. The JSON keys appid, roomid, sign and
 * streamid map to renamed fields.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RoomRTCConf : Serializable {
    @SerializedName("appid")
    var appId = 0

    @SerializedName("bizId")
    var bizId = 0

    @SerializedName("roomid")
    var roomId: String? = null

    /**
     * The JSON key is sign, but the value is stored as userSig.
     */
    @SerializedName("sign")
    var userSig: String? = null

    @SerializedName("streamid")
    var streamId: String? = null
}
