/*
 * Carries a serializable action code telling the youth-mode screen whether to open or close,
 * defaulting to the open action.
 */
package com.zaldanex.allclass.lib_voice_ui.youth.beans

import java.io.Serializable

class YouthSettingIntent : Serializable {

    /**
     * 动作 具体定义请看 [ACTION_OPEN] [ACTION_CLOSE]
     */
    var action = ACTION_OPEN

    companion object {

        /**
         * 进入青少年模式界面
         */
        val ACTION_OPEN = 0

        /**
         * 退出青少年模式界面
         */
        var ACTION_CLOSE = 1
    }
}
