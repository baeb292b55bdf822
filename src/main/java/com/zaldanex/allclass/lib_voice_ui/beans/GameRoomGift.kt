/*
 * Mutable holder for a gift entry: type codes, uid, image urls and count.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

class GameRoomGift {
    var type: Int = 0
    var uid: String = ""
    var extraType: Int = 0
    var urls: String = ""
    var extraUrl: String = ""
    var count: Int = 0
}
