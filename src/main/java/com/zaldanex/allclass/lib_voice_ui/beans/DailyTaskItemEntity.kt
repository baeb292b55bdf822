/*
 * Serializable daily task row that Gson fills, extending JumpAble. Fields without SerializedName
 * use their own names as keys. The status value drives sortIndex, which ranks rows by reward
 * state.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.JumpAble
import java.io.Serializable

class DailyTaskItemEntity : JumpAble(), Serializable {

    /**
     * 任务标记
     */
    @SerializedName(value = "id")
    var taskId: Int = 0

    @SerializedName(value = "icon")
    var taskIcon = ""

    @SerializedName(value = "title")
    var taskTitle = ""

    @SerializedName(value = "btn")
    var taskButton = ""

    var txt = ""

    var txt_cr = ""

    var money = ""

    @SerializedName(value = "vip")
    var vipIcon = ""

    var tips = ""

    /**
     * 任务状态：0 不可领取、1 可领取、2 已领取
     */
    var status = 0

    /**
     * Maps status to a rank near Int.MAX_VALUE: an unknown status gives 2147483647, claimable
     * 2147483646, not claimable 2147483645 and claimed 2147483644. A descending sort therefore
     * puts claimable rows before unclaimable and claimed ones.
     */
    val sortIndex: Int
        get() {
            return when (status) {
                TASK_STATUS_CANNOT_GET -> {
                    Int.MAX_VALUE - 2
                }

                TASK_STATUS_CAN_GET -> {
                    Int.MAX_VALUE - 1
                }

                TASK_STATUS_GETED -> {
                    Int.MAX_VALUE - 3
                }

                else -> {
                    Int.MAX_VALUE
                }
            }
        }

    /**
     * These constants are the status values that sortIndex switches on.
     */
    companion object {

        /**
         * 奖励不可领取
         */
        const val TASK_STATUS_CANNOT_GET = 0

        /**
         * 奖励可领取
         */
        const val TASK_STATUS_CAN_GET = 1

        /**
         * 奖励已领取
         */
        const val TASK_STATUS_GETED = 2
    }
}
