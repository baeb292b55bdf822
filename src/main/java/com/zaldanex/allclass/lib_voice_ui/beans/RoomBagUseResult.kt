/*
 * Gson-mapped result of using a bag item: a red-pay status, the bag gift list, popularity and a
 * selectGiftChange flag.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RoomBagUseResult:Serializable{
    @SerializedName("red_pay_st")
    var redPaySt:Int = 0

    @SerializedName("bag_gift")
    var bagGift:List<RoomGiftInfo>?=null

    @SerializedName("popularity")
    var popularity:Long = 0

    var selectGiftChange:Boolean=false
}
