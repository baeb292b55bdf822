package com.zaldanex.allclass.lib_voice_ui.home.beans

import java.io.Serializable

/**
 * Fields start as empty strings rather than null.
 */
open class MixChatEntity : Serializable {
    var nickname: String = ""
    var msg: String = ""
    var headimg: String = ""
}
