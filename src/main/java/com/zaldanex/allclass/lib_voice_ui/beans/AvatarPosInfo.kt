/*
 * Pairs a seat position with the nullable AvatarRTCInfo read from the dt field.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AvatarPosInfo: Serializable {
    @SerializedName("position")
    var position: Int = 0
    @SerializedName("dt")
    var userInfo: AvatarRTCInfo? = null
}
