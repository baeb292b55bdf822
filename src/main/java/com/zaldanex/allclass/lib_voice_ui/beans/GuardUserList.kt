/*
 * Serializable Gson bean holding a nullable list of ManageUserInfo under the key list.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GuardUserList : Serializable {

    @SerializedName("list")
    var guardUserList: ArrayList<ManageUserInfo>? = null

    /**
     * Read from guard_total, so it can differ from the list's size.
     */
    @SerializedName("guard_total")
    var guardCount: Int = 0
}
