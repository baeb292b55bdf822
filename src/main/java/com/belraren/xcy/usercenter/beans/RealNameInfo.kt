/*
 * Gson-mapped real-name details, a name and an ID card number, both empty by default.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RealNameInfo : Serializable {
    //姓名
    @SerializedName("real_name")
    var realName : String = ""

    //身份证号码
    @SerializedName("id_card_no")
    var idCardNo : String = ""
}
