/*
 * Shows the room's background-music list and player controls in a bottom sheet, and sends every
 * user action to the shared RoomRTCViewModel. onViewCreated wires the click and seek listeners,
 * then bindPlaybackState fills the views from the static SongStore and starts loading, and
 * observeViewModel keeps the list, title and times in step with later LiveData changes. The play
 * mode lives both in a field and in SongStore as an ordinal, so the enum order of BGMPlayMode is
 * part of the stored state. Rows call back through SongManageListener, and an id of zero or below
 * routes a song to the local-only path.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomSongInfo
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomRTCModuleView
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomRTCViewModel

/**
 * A bottom dialog for the room's song list and playback controls. It acts as the adapter's
 * SongManageListener, so rows call back into playSong and deleteSong.
 */
class SongManageDialog(private val moduleView: RoomRTCModuleView? = null) :
    BaseDialogFragment(), SongManageListener {

    // The module view supplies both the ViewModelStore and the factory.
    private val viewModelLazy = lazy {
        // The first read of viewModel needs a non-null moduleView; a dialog built with the default
        // null argument throws here.
        ViewModelProvider(
            moduleView!!.viewModelStoreHolder() as ViewModelStore,
            moduleView
        )[RoomRTCViewModel::class.java]
    }

    private val viewModel: RoomRTCViewModel by viewModelLazy

    /**
     * This is a local copy of SongStore.playMode, written back on each toggle and reloaded in
     * bindPlaybackState.
     */
    private var playMode = BGMPlayMode.AllCycle

    private val adapterLazy = lazy { SongManageAdapter(this) }

    private val songManageAdapter: SongManageAdapter by adapterLazy

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_song_list, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The width fills the screen and the height is fixed at 450dp, converted to pixels.
        setBottomPopupAttr(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(450))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.song_newly_added).setOnClickListener {
            SongAddedDialog(moduleView).show(childFragmentManager, SongAddedDialog::class.java.name)
        }

        // The empty-state button reuses the add button's click, so both open the same
        // SongAddedDialog.
        requireView().findViewById<TextView>(R.id.empty_added_song).setOnClickListener {
            requireView().findViewById<TextView>(R.id.song_newly_added).callOnClick()
        }

        requireView().findViewById<RecyclerView>(R.id.song_manage_list).apply {
            layoutManager =
                LinearLayoutManager(this@SongManageDialog.context, LinearLayoutManager.VERTICAL, false)
            adapter = this@SongManageDialog.songManageAdapter
            // With no item animator, setSongs updates redraw rows without change animations.
            itemAnimator = null
        }

        requireView().findViewById<TextView>(R.id.song_delete_all).setOnClickListener {
            CommonAlertDialog.Builder()
                .withTitle(context!!.getString(R.string.notification))
                .withContent(context!!.getString(R.string.delete_song_list_tips))
                .withCancelCallback(context!!.getString(R.string.btn_cancel)) {
                    true
                }
                .withConfirmCallback(context!!.getString(R.string.btn_sure)) {
                    // The list is cleared only after the user confirms; the result arrives through
                    // songListLiveData.
                    viewModel.clearAllSongs()
                }
                .build().show(childFragmentManager, CommonAlertDialog::class.java.name)
        }

        requireView().findViewById<ImageView>(R.id.cur_play_pause).setOnClickListener {
            viewModel.togglePlayPause()
            // The icon is read from isBgmPlaying right after the toggle.
            updatePlayPauseIcon()
        }
        requireView().findViewById<ImageView>(R.id.play_next_song).setOnClickListener {
            viewModel.playNeighbor(true)
        }
        requireView().findViewById<ImageView>(R.id.play_before_song).setOnClickListener {
            viewModel.playNeighbor(false)
        }

        requireView().findViewById<ImageView>(R.id.cur_play_mode).setOnClickListener {
            // The button flips between two modes: SingleCycle goes to AllCycle, and every other
            // mode goes to SingleCycle.
            playMode = when (playMode) {
                BGMPlayMode.SingleCycle -> BGMPlayMode.AllCycle
                else -> BGMPlayMode.SingleCycle
            }
            // The mode is stored by ordinal, and bindPlaybackState indexes values() with it, so
            // reordering the enum changes what a stored value means.
            RoomRTCViewModel.SongStore.playMode = playMode.ordinal
            updatePlayModeIcon()
        }

        requireView().findViewById<SeekBar>(R.id.cur_volume_progress).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener  {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is not checked, so the setProgress call in bindPlaybackState also calls
                // setBgmVolume and sets the percent label.
                viewModel.setBgmVolume(progress)
                requireView().findViewById<TextView>(R.id.cur_volume_percent).text = "$progress%"
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        // Binding runs before observers are registered. The views first show the current store
        // values, then observers apply the results of the loads started at the end of binding.
        bindPlaybackState()
        observeViewModel()
    }

    private fun bindPlaybackState() {
        val currentSong = viewModel.findPlayingSong()?.value

        requireView().findViewById<SeekBar>(R.id.cur_volume_progress)
            .setProgress(RoomRTCViewModel.SongStore.bgmVolume)
        requireView().findViewById<TextView>(R.id.cur_song_name).text = currentSong?.name ?: ""

        // A stored ordinal outside the enum's range would throw here.
        playMode = BGMPlayMode.values()[RoomRTCViewModel.SongStore.playMode]
        updatePlayModeIcon()
        updatePlayPauseIcon()

        RoomRTCViewModel.SongStore.songListLiveData.getValue()?.let {
            songManageAdapter.setSongs(it)
        }

        // The scroll is posted so that it runs after the RecyclerView has laid out the songs just
        // set.
        requireView().findViewById<RecyclerView>(R.id.song_manage_list).post {
            currentSong?.let {
                val index = songManageAdapter.indexOfSong(it)
                // A result of -1 (song not in the list) is skipped, and so is 0, which is already
                // at the top.
                if (index > 0) {
                    requireView().findViewById<RecyclerView>(R.id.song_manage_list)
                        .scrollToPosition(index)
                }
            }
        }

        // Songs kept on this device come back from the saved list; the room's online list is
        // fetched once.
        viewModel.restoreLocalSongs()
        viewModel.loadSongList()
        viewModel.refreshPlaybackProgress()
    }

    private fun observeViewModel() {
        // Each list emission replaces the adapter's data and shows the empty layout only when the
        // list has no songs.
        RoomRTCViewModel.SongStore.songListLiveData.observe(this) {
            songManageAdapter.setSongs(it)
            requireView().findViewById<ConstraintLayout>(R.id.song_list_empty)
                .setVisible(it.isEmpty())
        }

        RoomRTCViewModel.SongStore.currentSongLiveData.observe(this) { song ->
            requireView().findViewById<TextView>(R.id.cur_song_name).text = song.name ?: ""
            // On a song change the elapsed time restarts at 00:00 and the total comes from the
            // song's duration.
            requireView().findViewById<TextView>(R.id.cur_play_time).setTimeText(0)
            requireView().findViewById<TextView>(R.id.cur_total_time).setTimeText(song.duration)
            updatePlayPauseIcon()

            val index = songManageAdapter.indexOfSong(song)
            // The same index > 0 rule as in bindPlaybackState, but here the scroll is not posted.
            if (index > 0) {
                requireView().findViewById<RecyclerView>(R.id.song_manage_list)
                    .scrollToPosition(index)
            }
        }

        // A refresh resets the now-playing area to a blank title and 00:00 times.
        viewModel.songListRefresh.observe(this) {
            requireView().findViewById<TextView>(R.id.cur_song_name).text = ""
            requireView().findViewById<TextView>(R.id.cur_play_time).setTimeText(0)
            requireView().findViewById<TextView>(R.id.cur_total_time).setTimeText(0)
            updatePlayPauseIcon()
        }

        // The pair is (elapsed, total) in milliseconds, and both are formatted by setTimeText.
        viewModel.bgmProgress.observe(this) { (current, total) ->
            requireView().findViewById<TextView>(R.id.cur_play_time).setTimeText(current)
            requireView().findViewById<TextView>(R.id.cur_total_time).setTimeText(total)
        }

    }

    override fun playSong(song: RoomSongInfo) {
        viewModel.playSong(song)
    }

    override fun deleteSong(song: RoomSongInfo) {
        // As in saveSong, an id of zero or below marks a song kept only on this device.
        if (song.id <= 0) {
            viewModel.removeLocalSong(song)
        } else {
            viewModel.deleteSong(song)
        }
    }

    /**
     * Milliseconds become mm:ss with whole seconds truncated. For example, 999 ms gives 0 s and
     * "00:00", 45000 ms gives "00:45", and 125000 ms gives 125 s and "02:05". Minutes are not
     * capped, so 10800 s shows "180:00".
     */
    private fun TextView.setTimeText(time: Long) {
        this.text = when (val second = time / 1000L) {
            in Long.MIN_VALUE..0L -> "00:00"
            in 1L..59L -> "00:${String.format("%02d", second % 60)}"
            else -> String.format(
                "%02d:%02d",
                second / 60,
                second % 60
            )
        }
    }

    /**
     * This applies the same id rule as deleteSong: an id of zero or below adds a new song, and any
     * other id updates an existing one.
     */
    fun saveSong(song: RoomSongInfo) {
        if (song.id <= 0) {
            viewModel.addSong(song)
        } else {
            viewModel.updateSong(song)
        }
    }

    private fun updatePlayModeIcon() {
        requireView().findViewById<ImageView>(R.id.cur_play_mode)
            .setImageResource(
                when (playMode) {
                    // Any mode other than SingleCycle shows the all-cycle icon.
                    BGMPlayMode.SingleCycle -> R.drawable.ic_bgm_single_cycle_flag
                    else -> R.drawable.ic_bgm_all_cycle_flag
                }
            )
    }

    private fun updatePlayPauseIcon() {
        requireView().findViewById<ImageView>(R.id.cur_play_pause)
            .setImageResource(
                if (viewModel.isBgmPlaying()) R.drawable.ic_bgm_playing_flag
                else R.drawable.ic_bgm_pause_flag
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
