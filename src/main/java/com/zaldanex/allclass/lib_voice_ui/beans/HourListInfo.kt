/*
 * Serializable Gson bean for room ranking info.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

//房间榜单信息
class HourListInfo : Serializable {
    @SerializedName("group")
    var group: Int = 0

    @SerializedName("hourrank")
    var hourRank: Int = 0

    /**
     * Read from the distance key and kept as a nullable string, not a number, so any arithmetic
     * needs parsing first.
     */
    @SerializedName("distance")
    var gap: String? = ""

    @SerializedName("group_name")
    var groupName: String? = ""
}
