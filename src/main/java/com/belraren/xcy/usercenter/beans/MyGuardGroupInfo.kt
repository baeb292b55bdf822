/*
 * One guard entry that adds guard fields, read by Gson, to the shared user entity. The numeric
 * flags and day counts default to 0 and the strings to empty when their keys are missing.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.UserEntity

class MyGuardGroupInfo : UserEntity() {
    @SerializedName("guard_day")
    var hasGuardedDay : Int = 0
    /**
     * This is an Int flag rather than a Boolean, so any nonzero number the JSON carries is kept as
     * given.
     */
    @SerializedName("is_expire")
    var guardIsExpire : Int = 0
    @SerializedName("g_auto")
    var guardAutoRenew : Int = 0
    //格式化到天
    @SerializedName("expire_day")
    var guardExpireDay : Int = 0
    @SerializedName("guard_style")
    var guardStyle : Int = 0
    @SerializedName("guard_title")
    var guardTitle : String? = ""
    @SerializedName("start_time")
    var guardStartTime : String? = ""
    //格式化到秒
    @SerializedName("expire_time")
    var guardExpireTime : String? = ""
}
