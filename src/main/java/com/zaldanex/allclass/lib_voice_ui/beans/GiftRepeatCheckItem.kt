/*
 * Records when a gift for one pfid and giftId pair was last counted. reset restarts the timestamp
 * at the current time and sets count back to 1.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

class GiftRepeatCheckItem(var pfid: String, var giftId: Long) {
    var stamp: Long = 0
    var count: Int = 0

    init {
        reset()
        count = 1
    }

    fun reset() {
        stamp = System.currentTimeMillis()
        count = 1
    }
}
