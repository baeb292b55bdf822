/*
 * Serializable step of the daily task summary: id as taskId, text, money and status.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DailyTaskStepEntity : Serializable {

    @SerializedName(value = "id")
    var taskId: Int = 0

    var txt = ""

    var money = ""

    var status = 0
}
