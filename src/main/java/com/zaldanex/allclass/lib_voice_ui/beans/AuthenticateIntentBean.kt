package com.zaldanex.allclass.lib_voice_ui.beans

/**
 * 实名认证页面Intent 参数 bean
 */
data class AuthenticateIntentBean(
    var is_half_screen: Int = 0,
    var name: String = "",
    var id: String = ""
)
