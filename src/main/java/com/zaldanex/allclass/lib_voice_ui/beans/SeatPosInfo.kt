/*
 * Describes one seat by its position and the occupying user read from the key dt; open so other
 * seat types can extend it.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class SeatPosInfo : Serializable {
    @SerializedName(value = "position")
    var position: Int = 0

    @SerializedName(value = "dt")
    var userInfo: SeatUserInfo? = null

    var enable = true

    /**
     * A seat counts as empty only when userInfo is null, whatever the enable flag holds.
     */
    fun isEmpty() = userInfo == null
}
