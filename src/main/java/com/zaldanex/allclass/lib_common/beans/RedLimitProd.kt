/*
 * Serializable product entry with Gson-mapped id and desc. num defaults to 1.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RedLimitProd:Serializable {
    @SerializedName("id")
    var id = ""
    @SerializedName("desc")
    var desc = ""
    var num = 1
}
