/*
 * Gson-mapped user profile header holding the user, the live room jump action, and two
 * UserRankAvatar strips for the donation rank and the guards. Each part stays null when its key is
 * absent.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import java.io.Serializable

class UserCenterInfoBean : Serializable {
    @SerializedName("user")
    var user: AuthUserEntity? = null

    //直播间跳转信息
    @SerializedName("live_action")
    var liveInfo: ActionEntity? = null

    //贡献榜信息
    @SerializedName("donate_rank")
    var donateRank: UserRankAvatar? = null

    //守护信息
    @SerializedName("guard_list")
    var guardList : UserRankAvatar? = null
}
