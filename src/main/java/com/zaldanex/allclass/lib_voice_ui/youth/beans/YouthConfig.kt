/*
 * Holds the youth-mode settings: an on/off flag that starts false and the youth-mode password
 * string.
 */
package com.zaldanex.allclass.lib_voice_ui.youth.beans

class YouthConfig {
    /**
     * true 开启
     */
    var isYouthOpen = false

    /**
     * 青少年模式密码
     */
    var pwd = ""
}
