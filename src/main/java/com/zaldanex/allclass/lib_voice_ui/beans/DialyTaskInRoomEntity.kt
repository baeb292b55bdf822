/*
 * Serializable holder pairing an icon string with an integer count.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import java.io.Serializable

class DialyTaskInRoomEntity : Serializable {
    var icon: String = ""
    var count: Int = 0
}
