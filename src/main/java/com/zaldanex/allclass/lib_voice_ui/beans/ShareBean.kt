/*
 * Carries what a share action needs: an id, an image url, a link url, a title and a description,
 * read from the keys share_id, imgurl, url, title and des. Every field stays null until it is set.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ShareBean : Serializable {

    @SerializedName(value = "share_id")
    var shareId: String? = null

    @SerializedName(value = "imgurl")
    var shareImgUrl: String? = null

    @SerializedName(value = "url")
    var shareUrl: String? = null

    @SerializedName(value = "title")
    var shareTitle: String? = null

    @SerializedName(value = "des")
    var shareDes: String? = null

}
