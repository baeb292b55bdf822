/*
 * Pendant image URL with an optional PendantAlert, which is null when absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class BoxPendant {

    @SerializedName("img_url")
    var imgUrl: String = ""

    @SerializedName("alert")
    var alert: PendantAlert? = null
}
