/*
 * Binds a ranking list of users to rows showing avatar and nickname, plus one of three value
 * layouts. Users with positive openGold show that amount with a unit, and the first row also shows
 * a star. Users of type 1 show num with a unit. All others show name*num with no unit.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_baseimage.load
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketRankUser
import kotlinx.android.synthetic.main.item_redpacket_rank.view.*

class RedpacketRankAdapter : RecyclerView.Adapter<RedpacketRankAdapter.RedpacketRankViewHolder>() {
    class RedpacketRankViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // Holds its own copy, so later changes to the caller's list do not reach the adapter.
    private val rankUsers = mutableListOf<RedpacketRankUser>()

    fun setRankUsers(list: List<RedpacketRankUser>) {
        rankUsers.clear()
        rankUsers.addAll(list)
        /**
         * The whole list is redrawn on each update.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rankUsers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RedpacketRankViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_redpacket_rank, parent, false)
        return RedpacketRankViewHolder(view)
    }

    override fun onBindViewHolder(holder: RedpacketRankViewHolder, position: Int) {
        val itemData = rankUsers[position]
        val itemView = holder.itemView
        itemView.rank_avatar.load(itemData.avatarUrl)
        itemView.rank_nickname.text = itemData.nickname
        if (itemData.openGold > 0) {
            // The star appears only on the first row, and only when that row has openGold above
            // zero.
            itemView.rank_star.setVisible(position == 0)
            itemView.rank_gold.text = "${itemData.openGold}"
            itemView.rank_uint.setVisible(true)
        } else if (itemData.type == 1) {
            itemView.rank_star.setVisible(false)
            itemView.rank_uint.setVisible(true)
            itemView.rank_gold.text = "${itemData.num}"
        } else {
            itemView.rank_star.setVisible(false)
            itemView.rank_uint.setVisible(false)
            // A null name still prints the separator; num 3 gives "*3".
            itemView.rank_gold.text = "${itemData.name ?: ""}*${itemData.num}"
        }
    }
}
