/*
 * Page configuration with a single show_title flag defaulting to 1.
 */
package com.zaldanex.allclass.lib_common.beans

/**
 * 客户端小说页面的配置参数
 */
class ImmersiveEntity {
    var show_title = 1// 是否显示标题
}
