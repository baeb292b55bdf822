/*
 * Purchase result holding a transaction id, a purchase token and a Long gold balance. serialNumber
 * has no SerializedName, so Gson only fills it from a key with that exact name.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName

class RechargeLangResult {
    @SerializedName("transaction_id")
    var transactionId: String = ""

    @SerializedName("purchase_token")
    var purchaseToken: String = ""

    //余额
    @SerializedName("gold_balance")
    var goldBalance: Long = 0L

    //序列号
    var serialNumber: String = ""
}
