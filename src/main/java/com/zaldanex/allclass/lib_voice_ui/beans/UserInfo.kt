/*
 * Extends UserEntity with say_title, a nullable list of RichTextUIItem entries. It stays null when
 * the key is absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.RichTextUIItem
import com.zaldanex.allclass.lib_common.beans.UserEntity

import java.util.ArrayList

class UserInfo : UserEntity() {
    @SerializedName("say_title")
    var sayTitle: ArrayList<RichTextUIItem>? = null
}
