/*
 * Serializable summary filled by Gson with a head image, a nickname, counts from last_total_in,
 * share_new and follow_new, a Long live_duration and a nested ShareBean.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RecordEndInfo : Serializable {
    @SerializedName("headimg")
    var headimg: String? = null

    @SerializedName("nickname")
    var nickName: String? = null

    /**
     * incomeNum is filled from the last_total_in key.
     */
    @SerializedName("last_total_in")
    var incomeNum = 0

    @SerializedName("share_new")
    var shareNum = 0

    @SerializedName("follow_new")
    var followNew = 0

    @SerializedName("live_duration")
    var liveDuration: Long = 0

    @SerializedName("share")
    var share: ShareBean? = null
}
