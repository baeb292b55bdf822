package com.zaldanex.allclass.lib_common.beans

import java.io.Serializable

/**
 * 挂件位置 (dp). An edge left at -1 is not set; width and height ≤ 0 mean "not given".
 */
class PluginPosition : Serializable {
    var top: Float = -1f
    var left: Float = -1f
    var bottom: Float = -1f
    var right: Float = -1f
    var width: Float = 0f
    var height: Float = 0f
}
