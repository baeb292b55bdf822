/*
 * Gson-mapped alert with title, content and an action label, each starting as an empty string,
 * plus an optional ActionEntity.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

/**
 * This class does not implement Serializable, unlike most beans here.
 */
class PendantAlert {
    @SerializedName("title")
    var title = ""

    @SerializedName("content")
    var content = ""

    @SerializedName("action_title")
    var actionTitle = ""

    @SerializedName("action")
    var action: ActionEntity? = null
}
