package com.zaldanex.allclass.lib_common.event

/**
 * VIP状态变化事件
 *
 */
class EventVIPStateChanged
