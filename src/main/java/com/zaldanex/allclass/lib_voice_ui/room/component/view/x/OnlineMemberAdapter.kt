/*
 * Shows a list of seats in a RecyclerView, each row loading the seat user's avatar, tinting its
 * border and enabling a flag label by the user's isCheaked value, and labelling the row by seat
 * position. The adapter keeps a reference to the caller's seat list rather than its own copy, so
 * every isCheaked change made here lands on the caller's SeatPosInfo objects. A row click checks
 * only that seat, passes it to onItemClick and redraws every row. setAllChecked checks or unchecks
 * every seat, and collectSelectedPositions turns the checked seats into one comma-joined string.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.x

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.FastSendInfo
import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo

class OnlineMemberAdapter(private val onItemClick: (seatPosInfo: SeatPosInfo) -> Unit) :
    RecyclerView.Adapter<OnlineMemberAdapter.OnlineMemberViewHolder>() {
    private var seats: ArrayList<SeatPosInfo> = ArrayList()


    /**
     * Replaces the list reference and redraws every row; later changes to the passed list appear
     * on the next notify.
     */
    fun updateSeats(seats: ArrayList<SeatPosInfo>) {
        this.seats = seats
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return seats.size
    }

    fun getSeats(): ArrayList<SeatPosInfo> {
        return seats
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineMemberViewHolder {
        return OnlineMemberViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.voice_room_online_member_item,
                parent,
                false
            )
        )
    }

    /**
     * Same swap as updateSeats, but without a notify, so rows keep showing old data until
     * something else calls notifyDataSetChanged.
     */
    fun setSeats(seats: ArrayList<SeatPosInfo>) {
        this.seats = seats
    }

    override fun onBindViewHolder(holder: OnlineMemberViewHolder, position: Int) {
        seats?.apply {
            if (position >= size || get(position) == null) {
                return
            }
            holder.itemView?.let {
                // A seat with no userInfo returns here and leaves the row's views exactly as they
                // were last bound.
                val seatUserInfo = get(position).userInfo ?: return
                ImageHelper.loadUrlDefaultSize(
                    it.findViewById<SimpleDraweeView>(R.id.sv_photo),
                    seatUserInfo.avatarUrl
                )
                it.findViewById<SimpleDraweeView>(R.id.sv_photo).apply {
                    // The border colour follows isCheaked, and the rounding params are assigned
                    // back so the hierarchy picks up the new colour.
                    hierarchy.roundingParams?.let { param ->
                        param.setBorderColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                if (seatUserInfo.isCheaked) R.color.cl_fe7c39 else R.color.cl_ffffff_20
                            )
                        )
                        hierarchy.roundingParams = param
                    }
                }
                it.findViewById<TextView>(R.id.anchor_flag).isEnabled =
                    seatUserInfo.isCheaked
                // Position 99 shows host, 100 boss and 0 room_anchor; any other value is formatted
                // into mic_position, so position 3 gives that string with 3.
                when (get(position).position) {
                    99 -> {
                        it.findViewById<TextView>(R.id.anchor_flag).text = it.resources.getString(R.string.host)
                    }
                    100 -> {
                        it.findViewById<TextView>(R.id.anchor_flag).text = it.resources.getString(R.string.boss)
                    }
                    0 -> {
                        it.findViewById<TextView>(R.id.anchor_flag).text = it.resources.getString(R.string.room_anchor)
                    }
                    else -> {
                        it.findViewById<TextView>(R.id.anchor_flag).text = it.resources.getString(R.string.mic_position, get(position).position)
                    }
                }
            }
        }
    }

    /**
     * Sets the flag on every seat that has userInfo; an empty list returns without a redraw.
     */
    fun setAllChecked(isAllChecked: Boolean){
        if (seats.isEmpty()) return
        seats!!.forEach {
            it.userInfo?.isCheaked = isAllChecked
        }
        notifyDataSetChanged()
    }

    /**
     * Seats at position 1 (checked, userId "a"), 2 (unchecked) and 5 (checked, userId "b") give
     * "1_a,5_b". anchorHeadimg ends up as the avatar of the last checked seat in list order and is
     * left untouched when none qualifies.
     */
    fun collectSelectedPositions(fastSendInfo: FastSendInfo): String {
        val positions = mutableListOf<String>()
        if (seats.isEmpty()) return TextUtils.join(",", positions)
        seats!!.forEach {
            val userInfo = it.userInfo
            userInfo?.run {
                // A checked user with a null or empty userId is skipped.
                if (isCheaked && !userId.isNullOrEmpty()) this else null
            }?.let { checkedUser ->
                positions.add("${it.position}_${checkedUser.userId}")
                fastSendInfo.anchorHeadimg = checkedUser.avatarUrl
            }
        }

        return TextUtils.join(",", positions)

    }

    /**
     * Declared inner so that clicks can reach the adapter's seats, its onItemClick callback and
     * notifyDataSetChanged.
     */
    inner class OnlineMemberViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            getSeats()?.apply {
                // adapterPosition is negative when the holder has no bound position, for example
                // while it is being removed, so the click is ignored.
                if (adapterPosition < 0) return
                // Single selection: every seat that has userInfo is rewritten, and only the
                // clicked index stays checked.
                forEachIndexed { index, it ->
                    it.userInfo?.run {
                        isCheaked = index == adapterPosition
                    }
                }
                onItemClick(get(adapterPosition))
                notifyDataSetChanged()
            }
        }
    }
}
