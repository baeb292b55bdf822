/*
 * Pairs a mutable list of created red packets with one delay-count entity; both start null.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import java.io.Serializable

class RoomRedpacketEntity : Serializable {
    var createlist: MutableList<RedpacketEntity>? = null
    var delaylist: RedpacketCountEntity? = null
}
