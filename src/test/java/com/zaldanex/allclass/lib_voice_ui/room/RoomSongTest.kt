/*
 * Checks that a song the host adds from the phone's media store ends up playing as BGM on the
 * room's TRTC audio. The song is put in the media store first, and the retriever is given its
 * duration. Only then does the host enter the room and open the BGM player. Control then passes
 * from SongManageDialog to SongAddedDialog, where the song is picked and confirmed, and back to
 * SongManageDialog, where its row is tapped. TRTC is then polled for the path that the media store
 * gave.
 */
package com.zaldanex.allclass.lib_voice_ui.room

import android.content.ContentValues
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.tencent.trtc.TRTCCloud
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.view.SongAddedDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.SongManageDialog
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** R10: the room's host adds a song of the phone (SongAddedDialog) and plays it (SongManageDialog): BGM on the room's audio. */
class RoomSongTest : AppTest() {

    @Test
    fun hostAddsALocalSongAndPlaysIt() {
        val app = RuntimeEnvironment.getApplication()
        // A song on the phone, as its media store lists it: three minutes and 4 MB of music.
        val song = app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("title", "Night song"); put("_display_name", "night.mp3"); put("relative_path", "Music/")
            // Duration is in milliseconds (200 000 ms) and size in bytes (4 000 000).
            put("artist", "Singer"); put("duration", 200_000L); put("_size", 4_000_000L)
        })!!
        // The resolver picks the file path, so it is read back here. Both the metadata
        // registration and the final BGM check compare against this exact path.
        val path = app.contentResolver.query(song, arrayOf("_data"), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        // Robolectric's retriever knows no metadata for a path unless it is added, so this gives
        // the song its 200000 ms duration.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000")

        val activity = RoomHost.enter(backend, "200002")
        RoomHost.setupOption(activity, R.string.bgm_player)
        val songs = RoomHost.dialog<SongManageDialog>(RoomUnderTest.fragment(activity).childFragmentManager)
        songs.requireView().findViewById<View>(R.id.song_newly_added).performClick()
        val added = RoomHost.dialog<SongAddedDialog>(songs.childFragmentManager)
        // The predicate accepts any row, so the only local song inserted is the one selected.
        RoomHost.tapRow(added, R.id.added_list, R.id.song_select) { true }
        added.requireView().findViewById<View>(R.id.confirm_added).performClick()
        // The row is matched by the title put in the media store, so the song played is the one
        // added above.
        RoomHost.tapRow(songs, R.id.song_manage_list) { it.findViewById<TextView>(R.id.song_name).text == "Night song" }

        val trtc = TRTCCloud.sharedInstance(app)
        // The check passes only when the BGM path is the resolver's path and playback is not
        // paused.
        await("the song on the room's audio") { trtc.bgmPath == path && !trtc.isBGMPaused }
    }
}
