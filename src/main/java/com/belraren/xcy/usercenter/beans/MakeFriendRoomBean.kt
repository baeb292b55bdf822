/*
 * Gson-mapped friend room entry with host headimg and nickname, title, live and user ids, start
 * time and an ActionEntity. Its non-null strings default to empty, while headimg and nickname may
 * be null.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

class MakeFriendRoomBean {
    @SerializedName("action")
    var action: ActionEntity? = null

    @SerializedName("headimg")
    var headimg: String? = null

    @SerializedName("st")
    var st = 0

    @SerializedName("title")
    var title: String = ""

    @SerializedName("live_id")
    var liveId: String = ""

    @SerializedName("pfid")
    var pfid: String = ""

    @SerializedName("nickname")
    var nickname: String? = ""

    @SerializedName("start_time")
    var startTime: String = ""
}
