package com.zaldanex.allclass.lib_voice_ui.room.component.view.danmaku

import com.zaldanex.allclass.lib_voice_ui.beans.SuperDanmuInfo

/**
 * Shows danmaku notices one at a time and clears them.
 */
interface DanmuContainerApi {
    fun show(info: SuperDanmuInfo?)

    fun clear()
}
