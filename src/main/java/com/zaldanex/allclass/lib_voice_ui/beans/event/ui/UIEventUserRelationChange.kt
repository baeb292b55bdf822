package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

/**
 * 关系变化消息通知
 */
data class UIEventUserRelationChange(
    var userId:String,
    var followStatus:Int
)
