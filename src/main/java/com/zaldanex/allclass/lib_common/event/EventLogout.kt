package com.zaldanex.allclass.lib_common.event

/**
 * 退出登录事件
 *
 */
class EventLogout
