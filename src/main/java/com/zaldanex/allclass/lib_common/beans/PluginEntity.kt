/*
 * Serializable plugin description read by Gson, with view_id and msg_type mapped to camel-case
 * fields.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PluginEntity:Serializable {

    @SerializedName("view_id")
    var viewId= ""
    @SerializedName("msg_type")
    var msgType:List<String>? = null
    var position:PluginPosition? = null
    var url =""

}
