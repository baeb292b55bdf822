/*
 * Describes a super barrage message: its text, a type code, how long it shows and an optional
 * action with a label for tapping. The duration defaults to 5 seconds when the JSON omits it, and
 * the class is open so subclasses can add fields.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

open class SuperDanmuInfo {

    /**
     * Only types 0, 2 and 3 have named constants for comparing against type; type 1 has none.
     */
    companion object {
        // 超级弹幕类型(0默认1点歌红包2送出钻石达标3幸运转盘中奖)
        const val SUPER_DANMU_TYPE_DEFAULT = 0
        const val SUPER_DANMU_TYPE_DIAMONDS = 2
        const val SUPER_DANMU_TYPE_LUCKY_WHEEL = 3
    }

    /**
     * 跳转数据
     */
    @SerializedName("action")
    var action: ActionEntity? = null

    /**
     * 跳转文字
     */
    @SerializedName("action_text")
    var actionText: String? = null


    /**
     * 信息内容
     */
    @SerializedName("msg")
    var msg: String? = null

    /**
     * 信息类型
     */
    @SerializedName("type")
    var type: Int = 0

    /**
     * 信息时长 单位 秒
     */
    @SerializedName("duration")
    var duration: Int = 5
}
