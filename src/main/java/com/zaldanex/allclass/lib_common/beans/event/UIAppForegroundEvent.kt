package com.zaldanex.allclass.lib_common.beans.event

/**
 * @description: 应用进入前台事件
 *
 */
class UIAppForegroundEvent{

}
