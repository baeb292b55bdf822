/*
 * Handles a long press on a gift that has upgrades. It stores the gift in the shared
 * `pendingGift`, forwards it, and returns true so the press is consumed.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.view.View
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftInfo

class GiftLongClickListener(
    private val gift: RoomGiftInfo,
    private val adapter: GiftAdapter,
    private val position: Int,
    private val holder: GiftAdapter.GiftViewHolder
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        GiftAdapter.pendingGift = gift
        adapter.itemLongClickListener?.invoke(gift)
        return true
    }
}
