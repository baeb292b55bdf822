/*
 * Gson bean for a box page response: numeric balances held as Long, tabs, link strings, a pendant
 * and an action. Each is read from the snake_case key in its annotation.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

class HomeBoxPageBean {
    @SerializedName(value = "balance")
    var balance: Long = 0

    /**
     * This is null when the tab key is absent, so callers must handle null and not only an empty
     * list.
     */
    @SerializedName(value = "tab")
    var tab: List<BoxTabBean>? = null

    @SerializedName(value = "record_url")
    var recordUrl: String = ""

    @SerializedName(value = "avatar")
    var avatar: String = ""

    @SerializedName(value = "integral_url")
    var integralUrl: String = ""

    @SerializedName(value = "integral")
    var integral: Long = 0

    @SerializedName(value = "ticket")
    var ticket: Long = 0

    @SerializedName(value = "description_url")
    var descriptionUrl: String = ""

    @SerializedName(value = "pendant")
    var pendant: BoxPendant? = null

    @SerializedName(value = "action")
    var action: ActionEntity? = null

}
