/*
 * Public notice event with nullable notice text, empty by default.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

data class IMEventRoomPublicNotice(
    var notice:String? = ""
)
