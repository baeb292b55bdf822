/*
 * Room info update payload: Gson maps user_cnt_p and user_total_p to the online and total counts,
 * and income_live_rank3 to a nullable list.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_voice_ui.beans.ContributeTopInfo

data class IMEventRoomInfoUpdate(
    @SerializedName("user_cnt_p")
    var userOnlineCount:Int = 0,
    @SerializedName("user_total_p")
    var userTotalCount:Int = 0,
    @SerializedName("income_live_rank3")
    var rankTopThree: List<ContributeTopInfo>?=null
)
