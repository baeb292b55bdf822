/*
 * Runs the loading step before a live room opens. It takes RoomAnchorInfo from the arguments, asks
 * LiveLoadViewModel to enter the room, and on success hands the returned info to jumpBlock in a
 * new Bundle. On failure it shows a non-cancelable dialog whose buttons depend on whether the
 * error is an ApiException. The same loadBlock runs once when the view is created and again from
 * the dialog's reload button.
 */
package com.zaldanex.allclass.lib_voice_ui.live

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.misc.ActivityUtilsKt.isActivityAlive
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo

/**
 * jumpBlock receives the bundle of loaded room data. The default does nothing.
 */
class LiveLoadFragment(private val jumpBlock: (Bundle) -> Unit = {}) :
    Fragment(R.layout.fragment_live_load) {

    companion object {
        /**
         * The bundle should hold a RoomAnchorInfo under "key_room_anchor_info". The lambda is
         * given to the constructor.
         */
        fun newInstance(bundle: Bundle, jumpBlock: (Bundle) -> Unit): LiveLoadFragment {
            val liveLoadFragment = LiveLoadFragment(jumpBlock)
            liveLoadFragment.arguments = bundle
            return liveLoadFragment
        }
    }

    private val viewModel by lazy {
        ViewModelProvider(this, LiveLoadViewModel.Companion.Factory()).get(LiveLoadViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // as? gives null for a missing or mistyped entry. In that case all three enterRoom
        // arguments become empty strings.
        val roomAnchorInfo = arguments?.getSerializable("key_room_anchor_info") as? RoomAnchorInfo
        // Also run again by the dialog's reload button
        val loadBlock = {
            viewModel.enterRoom(
                roomAnchorInfo?.roomInfo?.liveId ?: "",
                roomAnchorInfo?.anchorInfo?.userId ?: "",
                roomAnchorInfo?.roomInfo?.actionFrom ?: ""
            )
        }
        // Both observers are registered before loadBlock runs at the end of this method.
        viewModel.getRoomAnchorLiveData().observe(this, Observer {
            // Results that arrive once the activity is no longer alive are dropped, which also
            // avoids touching a dead host.
            if (!isActivityAlive(activity)) return@Observer
            viewModel.updateOfficialNotice(roomAnchorInfo)
            // The fresh info is also written into the activity intent under the same key the
            // arguments use.
            activity?.intent?.putExtra("key_room_anchor_info", it)
            jumpBlock(Bundle().apply {
                putSerializable("key_room_anchor_info", it)
                // Flags that this bundle carries info loaded from the server rather than the
                // original arguments.
                putBoolean("key_from_remote_info", true)
            })
        })

        viewModel.getErrorLiveData().observe(this, Observer {
            if (!isActivityAlive(activity)) return@Observer
            val errorMessage = ErrorHelper.getErrorMessage(it)
            val build = CommonAlertDialog.Builder()
                .withTitle(getString(R.string.general_soft_reminder_title))
                .withContent(errorMessage)
                .withCancelable(false).apply {
                    // A non-API error offers cancel, which finishes the activity, or reload, which
                    // reruns loadBlock. An ApiException offers only a confirm button that
                    // finishes.
                    if (it !is ApiException) {
                        withCancelCallback(getString(R.string.btn_cancel)) {
                            activity?.finish()
                        }
                        withConfirmCallback(getString(R.string.reload)) {
                            loadBlock()
                        }
                    } else {
                        withConfirmCallback(getString(R.string.btn_sure)) {
                            activity?.finish()
                        }
                    }
                }.build()
            // Tagged with the dialog's class name inside the child fragment manager.
            build.show(childFragmentManager, CommonAlertDialog::class.java.name)
        })

        // Runs last, so both observers already exist when the first result is posted.
        loadBlock()
    }
}
