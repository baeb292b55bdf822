/*
 * Label shown before a room name: text content and an integer color.
 */
package com.zaldanex.allclass.lib_common.beans

/**
 * 房间名字前的标签
 */
class NamePlateInfo {
    var content: String? = null
    var color: Int = 0
}
