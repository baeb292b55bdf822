/*
 * Gson-mapped reply to sending a gift. It returns the new balance and popularity, the gift id and
 * count sent, and a red-pay status.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class RoomGiftSendResult {
    @SerializedName("balance")
    var balance:Double = 0.toDouble()

    @SerializedName("popularity")
    var popularity:Long = 0

    @SerializedName("giftid")
    var giftId:Long = 0

    @SerializedName("send_gift_num")
    var sendGiftNum:Int = 0

    @SerializedName("red_pay_st")
    var redPaySt:Int = 0

    @SerializedName("type")
    var type:Int = 0

    /**
     * Holds a full gift object, unlike giftId, which holds only the id.
     */
    @SerializedName("upgrade_giftinfo")
    var upgradeGiftInfo:RoomGiftInfo?=null

    @SerializedName("cat_food")
    var catFood:Long=0
}
