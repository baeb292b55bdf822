package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

/**
 * 更新首页语音状态
 */
class UIEventUpdateHomeVoiceStatus
