/*
 * Gson-mapped income summary. Both income values arrive as strings, with tip lines and the live
 * duration.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class RoomIncomeInfo {
    @SerializedName("room_income")
    var incomeShare:String? = ""

    @SerializedName("my_income")
    var giftIncome:String? = ""

    @SerializedName("tips")
    var incomeTips:List<String>?= null

    @SerializedName("live_duration")
    var liveDuration:Long=0
}
