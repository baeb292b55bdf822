/*
 * Lists songs with name, a singer and description line, a playing marker and a delete button, and
 * sends row actions to a SongManageListener. setSongs swaps the whole list and redraws it. The
 * delete button calls deleteSong, and a tap on the row calls playSong. indexOfSong finds a song's
 * position in the list as it stands after the last setSongs.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomSongInfo
import kotlinx.android.synthetic.main.item_song_manage.view.*

class SongManageAdapter(private val listener: SongManageListener) :
        RecyclerView.Adapter<SongManageAdapter.SongManageViewHolder>() {

    private val songs = mutableListOf<RoomSongInfo>()

    override fun getItemCount(): Int {
        return songs.size
    }

    fun setSongs(newSongs: List<RoomSongInfo>) {
        songs.clear()
        songs.addAll(newSongs)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongManageViewHolder {
        val view =
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_song_manage, parent, false)
        return SongManageViewHolder(view)
    }

    // Matches by the equals of RoomSongInfo and returns -1 when the song is not in the list.
    fun indexOfSong(info: RoomSongInfo): Int {
        return songs.indexOf(info)
    }

    override fun onBindViewHolder(holder: SongManageViewHolder, position: Int) {
        val song = songs[position]
        holder.itemView.apply {
            song_name.text = song.name ?: ""
            song_desc.text =
                    if (song.desc.isNullOrEmpty()) {
                        song.singer ?: ""
                    } else {
                        "${song.singer ?: ""} (${song.desc})"
                    }
            playing_flag.setVisible(song.isPlaying)
            // Both listeners are set again on each bind, so a recycled row never acts on the song
            // it showed earlier.
            song_delete.setOnClickListener {
                listener.deleteSong(song)
            }
            setOnClickListener {
                // a song that is already playing is not started again
                if (!song.isPlaying) {
                    listener.playSong(song)
                }
            }
        }
    }

    class SongManageViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
