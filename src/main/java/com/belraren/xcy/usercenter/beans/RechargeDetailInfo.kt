/*
 * Recharge page payload holding the right-side text, the gold balance, a jump action and the
 * RechargeInfo options. Unlike several sibling beans it is not Serializable.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

class RechargeDetailInfo {
    //右侧链接或文案
    @SerializedName("right_title")
    var rightTitle : String = ""

    //余额
    @SerializedName("gold_balance")
    var goldBalance : Double = 0.0

    //跳转事件
    @SerializedName("action")
    var action: ActionEntity? = null

    //充值列表
    @SerializedName("list")
    var rechargeList : List<RechargeInfo>? = null
}
