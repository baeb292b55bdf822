/*
 * Serializable room summary whose cover and title start empty but are nullable, so a JSON null
 * clears them.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class BaseRoomInfo : Serializable {
    var audience: Long = 0

    @SerializedName("cover")
    var liveCover: String? = ""

    @SerializedName("title")
    var liveTitle: String? = ""
}
