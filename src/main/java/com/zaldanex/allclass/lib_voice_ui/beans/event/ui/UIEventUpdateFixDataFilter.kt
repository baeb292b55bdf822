package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

/**
 * 更新数据筛选参数
 */
data class UIEventUpdateFixDataFilter(
    var filterParam: Int
)
