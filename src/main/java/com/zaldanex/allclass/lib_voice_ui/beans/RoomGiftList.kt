/*
 * Gson-mapped gift panel payload: the gift tabs, a back list, the gold balance, discount timing
 * and text, and cat food.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class RoomGiftList {
    @SerializedName("backlist")
    var backList:ArrayList<RoomGiftInfo>?=null

    /**
     * The key "giftlist" holds the tabs, and each tab carries its own gifts.
     */
    @SerializedName("giftlist")
    var tabList: ArrayList<RoomGiftTab>?=null

    @SerializedName("gold_balance")
    var goldBalance:Double=0.toDouble()

    @SerializedName("discount_time")
    var discountTime:Long = 0

    @SerializedName("discount_msg")
    var discountMsg:String?=""

    @SerializedName("discount_desc")
    var discountDes:String?=""

    @SerializedName("cat_food")
    var catFood:Long=0
}
