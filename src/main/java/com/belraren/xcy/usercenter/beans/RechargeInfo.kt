/*
 * Open base for one recharge option, with cash, gold, product id and description that default to 0
 * or empty.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName

/**
 * Left open so that PayInfo can extend it with a channel.
 */
open class RechargeInfo {
    //金额
    @SerializedName("cash")
    var cash: Float = 0f

    //对应的钻石
    @SerializedName("gold")
    var gold: Float = 0f

    //商品id
    @SerializedName("product_id")
    var productId: String = ""

    //描述
    @SerializedName("desc")
    var desc: String = ""
}
