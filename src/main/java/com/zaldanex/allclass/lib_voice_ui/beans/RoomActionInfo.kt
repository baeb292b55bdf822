/*
 * Serializable room entry context with four strings mapped from from, pfid, live_id and live_key,
 * each starting empty.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RoomActionInfo : Serializable {
    @SerializedName("from")
    var actionFrom = ""  //moment：动态，profile：个人主页,chat：聊天,live_list:推荐列表,new_battle对决特权,msg_notify消息通知,card_invite卡片邀请

    /**
     * anchorId is read from the pfid key.
     */
    @SerializedName("pfid")
    var anchorId = ""

    @SerializedName("live_id")
    var liveId = "" //房间id

    @SerializedName("live_key")
    var liveKey = "" //房key
}
