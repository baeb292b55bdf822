/*
 * Serializable gift record that Gson fills for an avatar: an icon and an optional extra image,
 * each with its own size, plus type, id and the num count, which is stored as throwCount.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AvatarGiftInfo: Serializable {
    @SerializedName("url")
    var giftIcon: String? = ""
    @SerializedName("img_size")
    var giftSize: Int = 0
    @SerializedName("extra_img")
    var extraUrl: String? = ""
    @SerializedName("extra_img_size")
    var extraSize: Int = 0
    @SerializedName("type")
    var giftType : Int = 0
    @SerializedName("id")
    var giftId: Long = 0
    @SerializedName("num")
    var throwCount: Int = 0
}
