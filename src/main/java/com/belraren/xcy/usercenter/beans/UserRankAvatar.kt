/*
 * A row of avatar URLs read from "head_list", plus an action; both stay null when absent.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import java.io.Serializable

class UserRankAvatar : Serializable {
    @SerializedName("head_list")
    var url: List<String>? = null

    @SerializedName("action")
    var action: ActionEntity? = null
}
