/*
 * Quick-gift settings: target positions held as one string, an all-mic toggle and the anchor
 * avatar.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

//快捷送礼的配置
class FastSendInfo {
    var sendPositions: String = ""

    //全麦位的快捷送礼按钮是否显示，默认不显示
    var isAllMic: Boolean = false

    //主播的头像
    var anchorHeadimg: String? = null

    fun reset() {

    }
}
