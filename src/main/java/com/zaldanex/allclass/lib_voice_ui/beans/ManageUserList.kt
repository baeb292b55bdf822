/*
 * Gson-mapped count from the key "num" and a nullable ManageUserInfo list from the key "list".
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class ManageUserList {
    @SerializedName("num")
    var count = 0

    @SerializedName("list")
    var userList: ArrayList<ManageUserInfo>? = null
}
