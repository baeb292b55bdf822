package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

/**
 * 修改直播间信息
 */
class UIEventModifyLiveINfo
