/*
 * Gson-mapped guard list reply holding a badge-set flag, the total head count and the
 * MyGuardGroupInfo entries.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MyGuardGroupList : Serializable {
    //是否设置光环
    @SerializedName("is_set")
    var isBadgeSet : Int = 0

    //总人数
    @SerializedName("total")
    var totalCount : Int = 0

    /**
     * Declared as java.util.ArrayList, so Gson builds that concrete list; it stays null when
     * "list" is absent.
     */
    @SerializedName("list")
    var guardList : java.util.ArrayList<MyGuardGroupInfo>? = null
}
