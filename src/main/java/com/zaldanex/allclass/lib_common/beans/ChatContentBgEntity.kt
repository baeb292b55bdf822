/*
 * Serializable chat background and border color strings, read from the bg_cr and border_cr keys.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ChatContentBgEntity : Serializable {
    @SerializedName("bg_cr")
    var bgCr = "#26ffffff"

    @SerializedName("border_cr")
    var borderCr = "#00000000"
}
