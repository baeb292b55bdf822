package com.zaldanex.allclass.lib_voice_ui.room.component.view.danmaku

/**
 * Told by a danmaku item view when its notice has finished, so the container can show the next.
 */
interface NoticeDisplayEndCallback {
    fun onDisplayEnd()
}
