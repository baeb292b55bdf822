/*
 * Event whose integer type picks one of the action codes defined in its companion object.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

/**
 * 这个事件用于界面之间进行各功能的交互
 */
data class UIEventRoomTaskAction(
    var type: Int
) {
    /**
     * Each code is the previous one plus one, so they run 1 to 5; inserting a constant shifts
     * every later value.
     */
    companion object {
        const val ACTION_SHOW_GIFTTABLE = 1  //打开礼物
        const val ACTION_SHOW_CHATINPUT = ACTION_SHOW_GIFTTABLE + 1          // 打开聊天信息输入
        const val ACTION_SHOW_GUARD = ACTION_SHOW_CHATINPUT + 1              // 打开守护请求窗口
        const val ACTION_SHOW_LUCKYWHEEL = ACTION_SHOW_GUARD + 1                // 打开幸运大转盘
        const val ACTION_SHOW_MIC = ACTION_SHOW_LUCKYWHEEL + 1               // 打开连麦
    }
}
