/*
 * Describes a room theme by id and image url; isSelected has no SerializedName and starts false
 * for local selection.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RoomThemeInfo : Serializable{
    @SerializedName("id")
    var themeId:Int = 0

    @SerializedName("url")
    var themeUrl:String? = null
    var isSelected = false
}
