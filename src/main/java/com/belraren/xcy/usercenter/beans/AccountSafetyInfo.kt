/*
 * Gson-mapped account security response: bound mobile, real-name info from user_info_ext, and the
 * is_secure payment-password flag.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 帐号安全返回实体
 */
class AccountSafetyInfo : Serializable{
    @SerializedName("mobile")
    var mobile: String? = null
    @SerializedName("user_info_ext")
    //是否实名认证
    var userInfoExt: RealNameInfo? = null

    @SerializedName("is_secure")
    //是否设置支付密码  0 否 1 是
    var isSecure = 0
}
