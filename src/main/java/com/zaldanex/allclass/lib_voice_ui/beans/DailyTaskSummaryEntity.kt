/*
 * Progress summary that Gson fills: progress against total, a nullable step list and help_url.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 日常任务信息
 */
class DailyTaskSummaryEntity : Serializable {

    var progress = 0
    var total = 0
    var step: List<DailyTaskStepEntity>? = null

    @SerializedName("help_url")
    var helpUrl: String? = null
}
