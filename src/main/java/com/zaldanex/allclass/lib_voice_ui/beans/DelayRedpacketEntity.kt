/*
 * Tracks a red packet countdown whose end time is fixed at construction, delaySec seconds from
 * then.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

class DelayRedpacketEntity(var delaySec: Int) {
    var redpacket: RedpacketEntity? = null
    var endTime: Long = System.currentTimeMillis() + delaySec * 1000
    var delayNum: Int = 0

    fun getLastTime(): Int {
        // Before a redpacket is set this returns delaySec; after, it returns whole seconds left,
        // never below 0. For example, delaySec 5 read 2.5 s later gives 2.
        return redpacket?.let {
            ((endTime - System.currentTimeMillis()) / 1000).coerceAtLeast(0).toInt()
        } ?: delaySec
    }
}
