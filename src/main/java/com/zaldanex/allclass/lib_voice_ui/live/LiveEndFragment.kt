/*
 * Shows the screen after a live room ends. It reads a serialized RoomAnchorInfo from the fragment
 * arguments, fills the viewer count, avatar and follow state from it, and asks LiveEndViewModel
 * for recommended rooms. The view model's followState and recommendData feed back into the layout
 * through observers registered in onViewCreated. applyFollowState is shared by the first bind,
 * which uses the server's followStatus, and by a successful follow, which forces status 1. The
 * back button finishes the hosting activity.
 */
package com.zaldanex.allclass.lib_voice_ui.live

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.misc.dp2px
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.widgets.roundview.RoundTextView
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.home.view.VoiceRoomView

class LiveEndFragment : Fragment(R.layout.fragment_live_end) {

    /**
     * Lazy, so the view model is first built when bindRoomInfo calls loadRecommend. The factory
     * accepts only LiveEndViewModel.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, LiveEndViewModel.Companion.ViewModelFactory()).get(LiveEndViewModel::class.java)
    }

    /**
     * Set from the arguments in onViewCreated. When it is null, bindRoomInfo binds nothing and a
     * follow click sends empty ids.
     */
    private var roomAnchorInfo: RoomAnchorInfo? = null

    companion object {

        /**
         * The bundle is expected to hold a RoomAnchorInfo under "key_room_anchor_info", which
         * onViewCreated reads back.
         */
        fun newInstance(bundle: Bundle): LiveEndFragment {
            val liveEndFragment = LiveEndFragment()
            liveEndFragment.arguments = bundle
            return liveEndFragment
        }

    }

    /**
     * Each part of the info is optional and bound on its own. Recommendations are requested only
     * when roomInfo is present, so without it nothing is ever posted to recommendData.
     */
    private fun bindRoomInfo() {
        roomAnchorInfo?.let { roomAnchorInfo ->
            roomAnchorInfo.roomInfo?.let { roomInfo ->
                requireView().findViewById<TextView>(R.id.look_user).text =
                    roomInfo.userTotalCount.toString()
                // The result comes back through recommendData, which onViewCreated observes after
                // this call.
                viewModel.loadRecommend(roomInfo.liveId)
            }
            roomAnchorInfo.anchorInfo?.let { anchorInfo ->
                ImageHelper.loadUrl(
                    requireView().findViewById<SimpleDraweeView>(R.id.sv_photo),
                    anchorInfo.avatarUrl
                )
            }

            roomAnchorInfo.relationInfo?.let { relationInfo ->
                applyFollowState(relationInfo.followStatus)
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing key gives null. An entry of another type makes this plain cast throw, unlike
        // the as? used in LiveLoadFragment.
        roomAnchorInfo = arguments?.getSerializable("key_room_anchor_info") as RoomAnchorInfo?
        bindRoomInfo()
        requireView().findViewById<RoundTextView>(R.id.back_home).setOnClickListener {
            activity?.finish()
        }
        // Missing ids are sent as empty strings rather than skipping the request.
        requireView().findViewById<RoundTextView>(R.id.tv_follow).setOnClickListener {
            viewModel.followRoom(
                roomAnchorInfo?.roomInfo?.liveId ?: "",
                roomAnchorInfo?.anchorInfo?.userId ?: ""
            )
        }
        viewModel.let {
            // Only a true value changes the view. It is applied as followStatus 1, which hides the
            // follow button and widens the back button.
            it.followState.observe(this, androidx.lifecycle.Observer { isFollow ->
                if (isFollow) {
                    applyFollowState(1)
                }
            })

            it.recommendData.observe(this, androidx.lifecycle.Observer { blockDataList ->
                if (blockDataList.isNullOrEmpty()) {
                    // A null or empty list, including the empty list posted on a load failure,
                    // hides the whole recommend group.
                    requireView().findViewById<Group>(R.id.gp_recommend).setVisible(
                        isVisible = false,
                        invisible = false
                    )
                } else {
                    requireView().findViewById<Group>(R.id.gp_recommend).setVisible(
                        isVisible = true
                    )
                    // The left slot takes the first element. A null entry is skipped, and the view
                    // keeps whatever it showed before.
                    if (blockDataList[0] != null) {
                        requireView().findViewById<VoiceRoomView>(R.id.left_recommend_room)
                            .updateView(blockDataList[0])
                    }

                    // With one element, only the left slot is filled and the right view is hidden.
                    // With two or more, both slots are filled and any further entries are ignored.
                    if (blockDataList.size > 1) {
                        if (blockDataList[1] != null) {
                            requireView().findViewById<VoiceRoomView>(R.id.right_recommend_room)
                                .updateView(blockDataList[1])
                        }
                    } else {
                        requireView().findViewById<VoiceRoomView>(R.id.right_recommend_room)
                            .setVisible(false, true)
                    }

                }
            })
        }
    }

    // Followed rooms hide the follow button and widen the back button
    private fun applyFollowState(followStatus: Int) {
        // The button stays visible only for status 0. Any other value hides it, but only 1 also
        // widens the back button.
        requireView().findViewById<RoundTextView>(R.id.tv_follow)
            .setVisible(isVisible = followStatus == 0)
        if (followStatus == 1) {
            requireView().findViewById<RoundTextView>(R.id.back_home)
                .let {
                    val lp = it.layoutParams
                    // The new width is 200 dp, converted to pixels by the dp2px extension.
                    lp.width = 200.dp2px
                    it.layoutParams = lp
                }
        }
    }
}
