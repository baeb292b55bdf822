/*
 * Serializable share content made of title, description, link and image fields, plus flags for
 * showing the image, sharing the image only and hiding copy-link.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ShareEntity : Serializable {

    @SerializedName("live_id")
    var liveId = ""
    var title: String = ""
    var desc: String = ""
    var url: String = ""
    var imgurl: String = ""
    var showImg = false
    var imgOnly = false
    var hideCopyLink=false
    constructor(){}
    /**
     * Leaves liveId empty and both imgOnly and hideCopyLink false.
     */
    constructor(title: String,desc: String,url: String,imgurl: String,showImg: Boolean){
        this.title = title
        this.desc = desc
        this.url = url
        this.imgurl = imgurl
        this.showImg = showImg
    }
}
