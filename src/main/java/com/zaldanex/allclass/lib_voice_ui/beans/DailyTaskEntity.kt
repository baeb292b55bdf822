/*
 * Daily task payload: an optional summary plus a task list, keyed by field names.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import java.io.Serializable

/**
 * 日常任务实体类
 */
class DailyTaskEntity : Serializable {

    var summary: DailyTaskSummaryEntity? = null
    var list: List<DailyTaskItemEntity>? = null
}
