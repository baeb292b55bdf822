/*
 * Hour-rank socket payload; each JSON key comes from @SerializedName, so anchor_pfid lands in
 * anchorId, with zero or empty defaults.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName

data class IMEventRoomHourRank(
    @SerializedName("hourrank")
    var hourRank:Int=0,
    @SerializedName("asc")
    var asc:Int = 0,
    @SerializedName("desc")
    var desc:Int = 0,
    @SerializedName("msg")
    var msg:String? = "",
    @SerializedName("anchor_pfid")
    var anchorId:String? = ""
)
