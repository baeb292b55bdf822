/*
 * Gson bean holding up to three applicants under the keys female, male and boss, each null when
 * its key is absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class FriendRoomApplyInfo {
    @SerializedName("female")
    var female: ApplyUserInfo? = null

    @SerializedName("male")
    var male: ApplyUserInfo? = null

    @SerializedName("boss")
    var boss: ApplyUserInfo? = null
}
