/*
 * Shows a bottom-sheet dialog where the user picks local songs to add to the room. It asks the
 * shared room view model to scan the device's songs, then observes the shared song store's
 * selection list to fill the adapter and the "selected/max" counter. Each row tap toggles that
 * song's selected flag, capped at the maximum. Confirm only closes the dialog if the view model
 * reports that it collected a selection.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomSongInfo
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomRTCModuleView
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomRTCViewModel

class SongAddedDialog(moduleView: RoomRTCModuleView? = null) : BaseDialogFragment() {

    // The module view supplies both the store and the factory for the shared room view model
    private val viewModel: RoomRTCViewModel by lazy {
        ViewModelProvider(moduleView!!.roomStore() as ViewModelStore, moduleView).get(
            RoomRTCViewModel::class.java
        )
    }

    private val songAddedAdapter: SongAddedAdapter by lazy {
        SongAddedAdapter {
            toggleSong(it)
        }
    }

    /**
     * Selection cap, used both in the counter text and in the limit check in toggleSong.
     */
    private val maxCount = 200

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_song_add, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Full width, with the 450dp height converted to pixels for the bottom popup.
        setBottomPopupAttr(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(450))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.added_list).apply {
            layoutManager = LinearLayoutManager(this@SongAddedDialog.context, RecyclerView.VERTICAL, false)
            adapter = songAddedAdapter
            // With no item animator, the full refreshes posted by toggleSong redraw rows without
            // change animations.
            itemAnimator = null
        }
        view.findViewById<TextView>(R.id.revoke_added).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.confirm_added).setOnClickListener {
            // A false result keeps the dialog open and shows a toast saying nothing is selected.
            if (viewModel.collectSelected()) {
                dismissAllowingStateLoss()
            } else {
                ToastUtil.showToastRes(R.string.added_song_no_selected_tips)
            }
        }
        // Placeholder shown while scanning; the first emission from the observer below replaces it
        // with the count.
        view.findViewById<TextView>(R.id.added_count).text = getString(R.string.local_song_scanning)
        viewModel.loadLocalSongs(requireContext())
        RoomRTCViewModel.SongStore.selectedLiveData
            .observe(this, Observer<List<RoomSongInfo>> {
                songAddedAdapter.setSongs(it)
                val selectedCount = viewModel.selectedCount()
                requireView().findViewById<TextView>(R.id.added_count).text = "$selectedCount/$maxCount"
                // The toast fires on every empty emission, not only the first.
                if (it.isEmpty()) {
                    ToastUtil.showToastRes(R.string.no_local_song_tips)
                }
            })
    }

    private fun toggleSong(info: RoomSongInfo) {
        // Counts as if the flip were already applied: with 200 selected, selecting one more gives
        // 201 > 200, so the method returns early and the flag stays unchanged. Deselecting can
        // never exceed the cap.
        val selected = !info.isSelected
        var selectedCount = viewModel.selectedCount()
        if (selected) {
            selectedCount ++
        } else {
            selectedCount -- //反之移除的情况
        }
        if (selectedCount > maxCount) {
            ToastUtil.showToastRes(R.string.added_song_upper_limit)
            return
        }
        requireView().findViewById<TextView>(R.id.added_count).text = "$selectedCount/$maxCount"
        // The flag is set on the shared item object, so the adapter sees it on the next refresh.
        info.isSelected = selected
        // Posting defers the refresh until the click handling that called this method has
        // finished.
        requireView().findViewById<RecyclerView>(R.id.added_list).post {
            songAddedAdapter.notifyDataSetChanged()
        }
    }

}
