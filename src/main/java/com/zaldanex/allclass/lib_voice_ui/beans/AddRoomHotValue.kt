/*
 * Holds one mutable Long, the hot value added to a room.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

data class AddRoomHotValue(
    var value: Long
)
