/*
 * Open, serializable gift entry: prod_id fills the Long giftId, and img_list fills a nullable list
 * of image strings.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class RandomGiftList : Serializable {
    @SerializedName("prod_id")
    var giftId: Long = 0

    @SerializedName("img_list")
    var iconList: ArrayList<String>? = null
}
