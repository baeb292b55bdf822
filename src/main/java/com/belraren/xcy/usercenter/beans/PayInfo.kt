/*
 * A recharge option plus an Int payment channel; with no SerializedName, Gson matches the key
 * "channel".
 */
package com.belraren.xcy.usercenter.beans

class PayInfo : RechargeInfo() {
     var channel: Int = 0 // 支付渠道
}
