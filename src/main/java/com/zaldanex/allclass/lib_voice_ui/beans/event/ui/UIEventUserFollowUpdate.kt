package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

/**
 * 用户关注状态改变
 */
data class UIEventUserFollowUpdate(
    val userId: String,  //关注人的userId
    val isFollowed: Boolean  //true已关注 false 未关注
)
