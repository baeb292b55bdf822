/*
 * Gson-mapped gift tab: an id, a name, a flag and the gifts listed under it.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class RoomGiftTab {
    @SerializedName("id")
    var tabId:Int = 0

    @SerializedName("name")
    var tabName:String? = ""

    @SerializedName("list")
    var giftList:ArrayList<RoomGiftInfo>?=null

    @SerializedName("flag")
    var flag:Int=0
}
