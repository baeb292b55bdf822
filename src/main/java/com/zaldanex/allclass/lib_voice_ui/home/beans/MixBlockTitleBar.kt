/*
 * Jumpable title bar for a block, carrying left and right text, a right icon, a timer, an id and a
 * separate local end stamp.
 */
package com.zaldanex.allclass.lib_voice_ui.home.beans

import com.zaldanex.allclass.lib_common.route.bean.JumpAble

open class MixBlockTitleBar : JumpAble() {
    var left_title: String? = null
    var right_title: String? = null
    var right_icon: String? = null
    var timer: Long = 0
    var id: Int = 0

    var localEndStamp: Long = 0
}
