/*
 * Gson-mapped response carrying a VIP flag, an optional action and the list of face entries under
 * the JSON key list.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

class FaceBagBean {
    //是否vip
    @SerializedName("is_vip")
    var isVip = 0

    @SerializedName("action")
    var action: ActionEntity? = null

    //服务端的数据结构为list
    @SerializedName("list")
    var bagList: ArrayList<FaceBagInfo>? = null
}
