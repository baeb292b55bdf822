/*
 * UserEntity subclass that nests a RelationInfo read from the manage_data key. It is null when
 * that key is absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.UserEntity

class RelationInfoUserInfo : UserEntity() {
    @SerializedName("manage_data")
    var manageData: RelationInfo? = null
}
