/*
 * Mutable holder for a user's name, uid, image url and several status values.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

class GameRoomAvatar {
    var name: String = ""
    var uid: String = ""
    var url: String = ""
    var guard: Int = 0
    var rare: Int = 0
    var mute: Boolean = false
    var offline: Int = 0
}
