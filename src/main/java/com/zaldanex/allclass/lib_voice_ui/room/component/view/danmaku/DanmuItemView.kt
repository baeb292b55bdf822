package com.zaldanex.allclass.lib_voice_ui.room.component.view.danmaku

import com.zaldanex.allclass.lib_voice_ui.beans.SuperDanmuInfo

/**
 * One kind of danmaku notice view inside SuperDanmuContainerView.
 */
interface DanmuItemView {
    fun show(info: SuperDanmuInfo?)

    fun clear()

    fun setNoticeDisplayEndCallback(callback: NoticeDisplayEndCallback)
}
