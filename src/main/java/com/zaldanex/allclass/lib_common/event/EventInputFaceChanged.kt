package com.zaldanex.allclass.lib_common.event

/**
 * 改变聊天输入框表情列表
 * fetch: 是否需要重新拉取表情包数据
 */
data class EventInputFaceChanged(val fetch: Boolean=false)
