package com.zaldanex.allclass.lib_voice_ui.zima.bean

/**
 * 获取 zhima 认证 url;
 */
class ZhiMaBean {
    /**
     * Defaults let an instance exist before either field is assigned.
     */
    var is_certify: Int = 0
    var url: String = ""
}
