/*
 * Adds the avatar_op_show value to UserEntity as a non-null String that starts empty.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.UserEntity

class UserMiniInfo : UserEntity() {
    @SerializedName("avatar_op_show")
    var avatar_res_Id: String = ""
}
