/*
 * Handles a tap on a gift cell. It saves the tapped gift as the remembered bag or shop choice and
 * as the shared selection, notifies `selectionListener`, then re-styles the tapped cell.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.view.View
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftInfo

class GiftClickListener(
    private val gift: RoomGiftInfo,
    private val adapter: GiftAdapter,
    private val position: Int,
    private val holder: GiftAdapter.GiftViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Read before overwriting, so the listener receives the id that was selected before this
        // tap.
        val oldGiftId = GiftAdapter.selectedGift.giftId
        if (adapter.fromBag) {
            GiftAdapter.bagGift = gift
        } else {
            GiftAdapter.shopGift = gift
        }
        GiftAdapter.selectedGift = gift
        adapter.selectionListener?.invoke(gift, oldGiftId, adapter.fromLevelList)
        adapter.bindSelection(holder)
    }
}
