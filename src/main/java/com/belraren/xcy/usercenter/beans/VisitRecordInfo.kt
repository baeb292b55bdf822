/*
 * Visit record reply built on PageHead<UserItemInfoBean>, which adds season and day counts that
 * default to 0, plus an optional action.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

class VisitRecordInfo : PageHead<UserItemInfoBean>() {
    @SerializedName("num_season")
    var numSeason: Int = 0

    @SerializedName("num_day")
    var numDay: Int = 0

    @SerializedName("action")
    var action: ActionEntity? = null
}
