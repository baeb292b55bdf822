package com.zaldanex.allclass.lib_voice_ui.beans.event

//任务数 im
data class IMEventTaskCount(
    var count: Int,
)
