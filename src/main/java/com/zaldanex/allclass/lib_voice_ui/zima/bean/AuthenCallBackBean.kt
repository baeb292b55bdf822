/*
 * Holds a certification callback's status flag and message type, both defaulted.
 */
package com.zaldanex.allclass.lib_voice_ui.zima.bean

class AuthenCallBackBean(
        var is_certify: Int = 0,
        var msg_type: String = ""
)
