package com.zaldanex.allclass.lib_voice_ui.task.view

import com.zaldanex.allclass.lib_voice_ui.beans.DailyTaskItemEntity

/**
 * Callback the daily-task rows hand their taps to (the list's BaseRvItemInfo callback).
 * taskJobType is the task id; taskItem is the tapped task, or null for a progress step of the
 * summary, which is always a claim.
 */
interface ITaskActionCallback {
    fun onTaskAction(taskJobType: Int, taskItem: DailyTaskItemEntity?)
}
