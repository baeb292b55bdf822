/*
 * Describes one user returned by a search, mapping the server's short keys such as pfid and
 * headimg onto readable property names. Strings start empty, counts start at 0 and the action
 * stays null when absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

import java.io.Serializable

class SearchUserInfo: Serializable {
    @SerializedName("pfid")
    var userId: String? = ""
    @SerializedName("nickname")
    var nickname: String? = ""
    @SerializedName("fans_num")
    var fansCount: Int = 0
    @SerializedName("headimg")
    var avatarUrl: String? = ""
    @SerializedName("live_state")
    var liveState: Int = 0
    @SerializedName("action")
    var action: ActionEntity? = null
}
