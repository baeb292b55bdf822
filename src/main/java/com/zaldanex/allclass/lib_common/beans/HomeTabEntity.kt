/*
 * Serializable home tab with an id, title, url and a default flag, where 1 means shown as
 * selected.
 */
package com.zaldanex.allclass.lib_common.beans

import java.io.Serializable

/**
 * 首页分类数据
 */
class HomeTabEntity : Serializable {
    var id: Int = 0
    var title: String = ""
    var default: Int = 0   // 如果默认要显示成选中状态的，则default=1
    var url: String = ""
}
