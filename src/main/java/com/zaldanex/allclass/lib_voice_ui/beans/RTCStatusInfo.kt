/*
 * Serializable pair of status codes read from mute_status and rtc_status. Both start at 0, the
 * normal state in the field notes.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RTCStatusInfo : Serializable {
    @SerializedName("mute_status")
    var muteStatus = 0    //主播禁麦    0，正常，1 禁麦

    @SerializedName("rtc_status")
    var rtcStatus = 0    //rtc状态    0，正常，1不正常
}
