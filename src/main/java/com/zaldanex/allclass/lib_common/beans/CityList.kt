/*
 * Serializable city entry whose id and name stay null until set.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CityList : Serializable {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("name")
    var name: String? = null
}
