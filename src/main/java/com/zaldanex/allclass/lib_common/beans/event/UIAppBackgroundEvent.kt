package com.zaldanex.allclass.lib_common.beans.event

/**
 * @description: 应用进入后台事件
 *
 */
class UIAppBackgroundEvent{
}
