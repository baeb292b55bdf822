/*
 * Serializable Gson bean for an exchange page. Each field is read from the snake_case key in its
 * annotation, so a Kotlin property can be renamed without affecting parsing, but the annotation
 * value must match the JSON key.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import java.io.Serializable

class ExchangePageBean : Serializable {
    @SerializedName(value = "action")
    var action: ActionEntity? = null

    /**
     * Keys absent from the JSON keep these defaults, so catFood stays 0.
     */
    @SerializedName(value = "cat_food")
    var catFood: Int = 0

    @SerializedName(value = "multiple")
    var multiple: Int = 0

    @SerializedName(value = "expired_desc")
    var expiredDesc: String = ""

    @SerializedName(value = "content")
    var content: String = ""

    @SerializedName(value = "exchange_desc")
    var exchangeDesc: String = ""

    @SerializedName(value = "action_title")
    var actionTitle: String = ""
}
