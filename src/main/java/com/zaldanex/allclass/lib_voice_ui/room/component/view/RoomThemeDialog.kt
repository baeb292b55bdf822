/*
 * Shows a bottom dialog listing room themes in a four-column grid, backed by the host module's
 * shared RoomHostViewModel. Tapping a theme records its id in the view model. Confirm reads that
 * id back and sends it on. The dialog closes only after the room-title LiveData emits, first
 * showing the emitted value as a toast.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomHostModuleView
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomHostViewModel

class RoomThemeDialog(moduleView: RoomHostModuleView? = null) :
    BaseDialogFragment() {

    private val roomThemeAdapter by lazy {
        // Each tapped theme id goes straight to the view model, which holds the selection that the
        // confirm button reads back.
        RoomThemeAdapter { id ->
            viewModel.selectTheme(id)
        }
    }

    // Shares the view model held in the host module's store
    private val viewModel: RoomHostViewModel by lazy {
        // The module view is asserted non-null, so the first access throws if the dialog was built
        // with the default null.
        ViewModelProvider(moduleView!!.obtainViewModelStore() as ViewModelStore, moduleView)
            .get(RoomHostViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_room_theme, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Width fills the parent and height is fixed at 420 dp, converted to pixels.
        setBottomPopupAttr(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(420))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.room_theme_cancel)
            .setOnClickListener {
                dismissAllowingStateLoss()
            }
        view.findViewById<TextView>(R.id.room_theme_confirm)
            .setOnClickListener {
                // Only ids above zero are sent, so with an id of zero or below a tap on confirm
                // does nothing and the dialog stays open.
                viewModel.getSelectedThemeId().takeIf {
                    it > 0
                }?.let {
                    viewModel.updateRoomTitle(it.toString())
                }
            }
        view.findViewById<RecyclerView>(R.id.room_theme_list)
            .layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.room_theme_list)
            .adapter = roomThemeAdapter
        view.findViewById<RecyclerView>(R.id.room_theme_list)
            .itemAnimator = null
        // The refresh is requested first, and the observer then receives the current list and
        // later updates while the fragment is at least started.
        viewModel.refreshThemeList()
        viewModel.getThemeList().observe(this) {
            roomThemeAdapter.updateThemes(it)
        }
        viewModel.getRoomTitle().observe(this) {
            ToastUtil.showToast(it)
            dismissAllowingStateLoss()
        }
    }
}
