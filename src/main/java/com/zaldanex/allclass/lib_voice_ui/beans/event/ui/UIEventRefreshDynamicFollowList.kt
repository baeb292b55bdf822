package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

/**
 * 刷新动态关注列表
 */
class UIEventRefreshDynamicFollowList
