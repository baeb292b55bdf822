package com.zaldanex.allclass.lib_voice_ui.room.component.view

import com.zaldanex.allclass.lib_voice_ui.beans.RoomSongInfo

/**
 * What a row of the song list asks its dialog to do: play the song, or take it off the list.
 */
interface SongManageListener {
    fun playSong(song: RoomSongInfo)

    fun deleteSong(song: RoomSongInfo)
}
