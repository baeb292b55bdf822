/*
 * A serializable WeChat pay order read by Gson, with every field defaulting to an empty string.
 */
package com.zaldanex.allclass.lib_thirdparty.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WechatPayOrder: Serializable {
    var appid: String = ""
    var partnerid: String = ""
    var prepayid: String = ""
    /**
     * package is a Kotlin keyword, so the JSON key "package" is mapped onto packageValue.
     */
    @SerializedName("package")
    var packageValue: String = ""
    var noncestr: String = ""
    var timestamp: String = ""
    var sign: String = ""
}
