/*
 * Shows songs in a RecyclerView, with each row holding the name, a singer and description line,
 * and a selection icon. setSongs replaces the whole backing list and redraws every row. A tap on
 * the icon passes that row's song to selectBlock. The adapter never changes isSelected itself, so
 * a new selection state only shows after the caller passes a list through setSongs again.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomSongInfo
import kotlinx.android.synthetic.main.item_song_added.view.*

class SongAddedAdapter(private val selectBlock: (song: RoomSongInfo) -> Unit) :
        RecyclerView.Adapter<SongAddedAdapter.SongAddedViewHolder>() {

    private val songs = mutableListOf<RoomSongInfo>()

    override fun getItemCount(): Int {
        return songs.size
    }

    // Replaces the contents rather than appending, so a later call drops songs from an earlier
    // one.
    fun setSongs(newSongs: List<RoomSongInfo>) {
        songs.clear()
        songs.addAll(newSongs)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongAddedViewHolder {
        val view =
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_song_added, parent, false)
        return SongAddedViewHolder(view)
    }

    override fun onBindViewHolder(holder: SongAddedViewHolder, position: Int) {
        val song = songs[position]
        holder.itemView.apply {
            song_name.text = song.name ?: ""
            // For example, singer "A" with desc "Live" gives "A (Live)", and an empty desc gives
            // just "A".
            song_desc.text =
                    if (song.desc.isNullOrEmpty()) {
                        song.singer ?: ""
                    } else {
                        "${song.singer ?: ""} (${song.desc})"
                    }
            song_select.setImageResource(if (song.isSelected) {
                R.drawable.bg_song_selected
            } else {
                R.drawable.bg_song_unselect
            })
            // Set again on every bind because rows are recycled, so the click always refers to the
            // song shown now.
            song_select.setOnClickListener {
                selectBlock(song)
            }
        }
    }

    class SongAddedViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
