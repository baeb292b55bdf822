/*
 * Shows the end-of-live summary for a room passed in the fragment arguments. When the view is
 * created, it reads the room and asks RecordEndViewModel to load the summary by the room's liveId.
 * Each time the summary value changes, it fills the photo, follower, income, share and duration
 * views. The close button finishes the host activity.
 */
package com.zaldanex.allclass.lib_voice_ui.record

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_common.views.TopBottomTypeTextView
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo

class RecordEndFragment : Fragment(R.layout.fragment_record_end) {

    companion object {
        /**
         * The bundle should hold a serializable RoomAnchorInfo under key_room_anchor_info; without
         * it no summary is loaded.
         */
        fun newInstance(bundle: Bundle?): RecordEndFragment {
            val retFragment = RecordEndFragment()
            retFragment.arguments = bundle
            return retFragment
        }
    }

    val viewModel: RecordEndViewModel by lazy {
        ViewModelProvider(
            this,
            RecordEndViewModel.Companion.Factory()
        ).get(RecordEndViewModel::class.java)
    }


    private var roomAnchorInfo: RoomAnchorInfo? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The load runs only when the room was found, though its liveId may still be null.
        roomAnchorInfo = arguments?.getSerializable("key_room_anchor_info") as RoomAnchorInfo?
        viewModel?.takeIf { roomAnchorInfo != null }?.loadRecordEnd(roomAnchorInfo?.roomInfo?.liveId)
        viewModel?.getRecordEndInfoLiveData()?.observe(viewLifecycleOwner, Observer {
            it?.let { info ->
                view.findViewById<SimpleDraweeView>(R.id.sv_photo)?.setImageURI(info.headimg)
                view.findViewById<TopBottomTypeTextView>(R.id.new_add_follow)
                    ?.setTopText(info.followNew.toString())
                view.findViewById<TopBottomTypeTextView>(R.id.income)?.setTopText(info.incomeNum.toString())
                view.findViewById<TopBottomTypeTextView>(R.id.share_num)
                    ?.setTopText(info.shareNum.toString())
                view.findViewById<TextView>(R.id.tv_live_time).text =
                    resources.getString(R.string.live_time, formatDuration(info.liveDuration))
            }
        })
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            activity?.finish()
        }
    }

    /**
     * Treats duration as seconds and splits it into hours, minutes and seconds, so 3725 gives
     * 01:02:05; hours are not capped at 24.
     */
    private fun formatDuration(duration: Long): String {
        return String.format(
            "%02d:%02d:%02d", duration / 3600, duration % 3600 / 60, duration % 3600 % 60
        )
    }
}
