/*
 * Serializable room tag data holding an icon tag and a sub tag, both nullable.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RoomTagInfo :Serializable {
    @SerializedName("icon_tag")
    var iconTag:String? = null
    @SerializedName("sub_tag")
    var subTag:String? = null
}
