/*
 * Gson-mapped state of the two message switches, keyed like NewsManageParams; each switch stays 0
 * when missing.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class NewsManageSwitchBean : Serializable {

    @SerializedName("stranger_msg")
    var strangerMsg : Int = 0

    @SerializedName("priv_msg_notify")
    var privMsgNotify : Int = 0
}
