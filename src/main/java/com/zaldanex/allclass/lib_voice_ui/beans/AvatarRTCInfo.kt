/*
 * Adds gender, headimg URL and mute status to AvatarUserInfo, and equality still compares only
 * userId.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class AvatarRTCInfo: AvatarUserInfo() {
    @SerializedName("sex")
    var userGender: Int = 0
    @SerializedName("headimg")
    var avatarUrl: String? = null
    @SerializedName("mute_status")
    var muteStatus: Int = 0
}
