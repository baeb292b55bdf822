/*
 * Order reply holding a serial number and request parameters of type T, which Gson can fill as T
 * only when it is given the full parameterized type.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RechargeLangOrder<T> : Serializable {
    @SerializedName("sn")
    var orderSerialNumber: String = ""

    @SerializedName("request_params")
    var requestParams: T? = null
}
