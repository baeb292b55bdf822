package com.zaldanex.allclass.lib_voice_ui.room.component.view

/**
 * The room menu's two entries: share the room, and close (creator) or leave it.
 */
interface RoomMenuListener {
    fun onShare()

    fun onCancel()
}
