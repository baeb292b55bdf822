/*
 * Displays a list of gifts and keeps track of which gift is selected. The selection lives in
 * companion-object fields, so every adapter instance shares it: `selectedGift`, the remembered
 * shop and bag choices, and `pendingGift`. `onBindViewHolder` fills a cell and attaches the click
 * and long-click listeners. Those listeners write the shared fields and call back into
 * `bindSelection`, which sets the selected or normal look of a cell. The gift must be stored on
 * the holder before `bindSelection` runs, because it returns early without one.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_basecore.utils.SpanUtil
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.widgets.roundview.RoundTextView
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftInfo

class GiftAdapter(
    var recyclerView: RecyclerView,
    var tabId: Int = 0,
    var fromLevelList: Boolean = false,
    var fromBag: Boolean = false,
    var itemLongClickListener: ((RoomGiftInfo) -> Unit)? = null
) : androidx.recyclerview.widget.RecyclerView.Adapter<GiftAdapter.GiftViewHolder>() {
    /**
     * Called by `GiftClickListener` with the newly tapped gift, the id that was selected before
     * the tap, and this adapter's `fromLevelList` flag.
     */
    var selectionListener: ((selectedGift: RoomGiftInfo, oldGiftID: Long, isLevelList: Boolean) -> Unit)? =
        null
    /**
     * Backing data for the cells; `setGifts` replaces its whole content.
     */
    val gifts = mutableListOf<RoomGiftInfo>()

    override fun getItemCount(): Int {
        return if (gifts.isEmpty()) 0 else gifts.size
    }

    companion object {
        /**
         * Written by `GiftLongClickListener`; in this code only `resetGifts` clears it back to
         * null.
         */
        var pendingGift: RoomGiftInfo? = null
        var bagGift = RoomGiftInfo()
        var shopGift = RoomGiftInfo()
        /**
         * `bindSelection` matches cells against this gift by `giftId`. Because the field is
         * shared, a tap in one adapter changes how cells in another adapter look the next time
         * they are bound.
         */
        var selectedGift = RoomGiftInfo()

        /**
         * 恢复所有静态变量的默认值
         * selectedGift = 空的 RoomGiftInfo() （没有任何礼物被选中）
         * shopGift = 空的 RoomGiftInfo() （商店页没有选中礼物）
         * bagGift = 空的 RoomGiftInfo() （背包页没有选中礼物）
         * pendingGift = null （没有待处理礼物）
         */
        fun resetGifts() {
            selectedGift = RoomGiftInfo()
            shopGift = RoomGiftInfo()
            bagGift = RoomGiftInfo()
            pendingGift = null
        }
    }

    init {
        // Runs when the adapter is built and restores the remembered choice for its tab: the bag
        // choice when `fromBag` is true, otherwise the shop choice.
        selectedGift = if (fromBag) bagGift else shopGift
    }

    /**
     * Loaded once, on the first selected bind, and the same `Animation` object is started on every
     * selected icon.
     */
    private val giftSelectedAnim: Animation by lazy {
        AnimationUtils.loadAnimation(recyclerView.context, R.anim.anim_gift_item_select)
    }
    private val longClickTipsAnim: Animation by lazy {
        AnimationUtils.loadAnimation(recyclerView.context, R.anim.anim_gift_long_click_tip)
    }

    private val giftDraw: Drawable? by lazy {
        ContextCompat.getDrawable(recyclerView.context, R.drawable.ic_gift_price)
            ?.also {
                // `setCompoundDrawables` draws using the drawable's bounds, so without this call
                // the price icon would have zero size.
                it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
            }
    }

    private val catFoodDraw: Drawable? by lazy {
        ContextCompat.getDrawable(recyclerView.context, R.drawable.ic_catfood_price)
            ?.also {
                it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
            }
    }

    /**
     * Called from `onBindViewHolder`, from a tap and from `selectGiftById`. Because views are
     * recycled, the else branch must undo every change the selected branch makes.
     */
    internal fun bindSelection(holder: GiftViewHolder) {
        val itemView = holder.itemView
        val gift = holder.gift ?: return
        if (selectedGift.giftId == gift.giftId) {
            itemView.findViewById<ConstraintLayout>(R.id.gift_rootview)
                .setBackgroundResource(R.drawable.bg_gift_cell_selected)
            itemView.findViewById<SimpleDraweeView>(R.id.gift_icon)
                .startAnimation(giftSelectedAnim)
            // The long-press hint appears only for gifts that have upgrades, and never inside the
            // level list itself.
            if (gift.upgradeList != null && !gift.upgradeList.isNullOrEmpty() && !fromLevelList) {
                itemView.findViewById<RoundTextView>(R.id.tvLongClickTips).alpha = 1f
                itemView.findViewById<RoundTextView>(R.id.tvLongClickTips)
                    .startAnimation(longClickTipsAnim)
            }
            // The discount is a percentage of the price that is paid. It applies only outside the
            // bag and only for values 1 through 99, so 0 and 100 show no discount.
            val isGiftDiscountVisible = !fromBag && (gift.giftDiscount in 1..99)
            itemView.findViewById<TextView>(R.id.gift_discount)
                .setVisible(
                    isGiftDiscountVisible
                )
            // The label text is set even when the label is hidden, so it is always ready when the
            // label becomes visible.
            itemView.findViewById<TextView>(R.id.gift_discount).text =
                String.format(
                    itemView.resources.getString(R.string.gift_discount_value),
                    gift.giftDiscount
                )
            if (isGiftDiscountVisible) {
                // Builds the text paid value, then the price in parentheses in faded color, then
                // the price struck through. For example, a price of 200 with a discount of 80
                // gives the value 160 first.
                SpanUtil.newBuilder()
                    .append("${gift.giftPrice * gift.giftDiscount / 100}")
                    .appendForegroundColor(
                        "(${gift.giftPrice})",
                        ContextCompat.getColor(itemView.context, R.color.ffffff_40)
                    )
                    .appendStrikethrough("${gift.giftPrice}")
                    .applyTo(itemView.findViewById<TextView>(R.id.gift_price))
            }
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.gift_rootview)
                .setBackgroundResource(R.drawable.bg_gift_cell_normal)
            itemView.findViewById<SimpleDraweeView>(R.id.gift_icon).clearAnimation()
            itemView.findViewById<RoundTextView>(R.id.tvLongClickTips).clearAnimation()
            itemView.findViewById<RoundTextView>(R.id.tvLongClickTips).alpha = 0f
            // Puts back the plain price, which removes any discount styling left from an earlier
            // selected bind.
            itemView.findViewById<TextView>(R.id.gift_price).text = "${gift.giftPrice}"
            itemView.findViewById<TextView>(R.id.gift_discount).setVisible(false)
        }
    }

    class GiftViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        var gift: RoomGiftInfo? = null
        /**
         * Returns false when the holder has not been bound to a gift yet.
         */
        fun matchesGiftId(giftId: Long): Boolean {
            gift?.let {
                return giftId == it.giftId
            }
            return false
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GiftViewHolder {
        // `attachToRoot` is false because `RecyclerView` attaches the item view itself.
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_room_gift_intable, parent, false)

        return GiftViewHolder(v)
    }

    /**
     * Looks only at child views that are currently attached, and re-styles the first match. Other
     * visible cells keep their current look until they are bound again.
     */
    fun selectGiftById(giftId: Long) {
        for (index in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(index))
            if (holder is GiftViewHolder && holder.matchesGiftId(giftId)) {
                bindSelection(holder)
                return
            }
        }
    }

    fun setGifts(gifts: List<RoomGiftInfo>) {
        this.gifts.clear()
        // Copies the elements into the adapter's own list, then rebinds every cell.
        this.gifts.addAll(gifts)
        notifyDataSetChanged()
    }

    fun hasGift(gid: Long): Boolean {
        return gifts.any {
            it.giftId == gid
        }
    }

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        val itemView = holder.itemView
        // A position past the end of the list leaves the cell unchanged.
        val gift = gifts.getOrNull(position) ?: return

        with(holder) {
            // Must be set before `bindSelection`, which returns early when `gift` is null.
            this.gift = gift
            itemView.findViewById<TextView>(R.id.gift_price).text = "${gift.giftPrice}"
            bindSelection(holder)
            // A level-list gift with status 0 is drawn in grayscale and gets no tap handler. The
            // listener is cleared explicitly so a recycled view does not keep one from an earlier
            // bind.
            if (fromLevelList && gift.status == 0) {
                val gpp = GrayscalePostprocessor()
                val options = ImageOptions.Builder()
                    .postprocessor(gpp)
                    .build()
                ImageHelper.loadUrlWithOptions(
                    itemView.findViewById<SimpleDraweeView>(R.id.gift_icon),
                    gift.giftIcon,
                    options
                )
                itemView.setOnClickListener(null)
            } else {
                ImageHelper.loadUrl(itemView.findViewById<SimpleDraweeView>(R.id.gift_icon), gift.giftIcon)
                itemView.setOnClickListener(
                    GiftClickListener(
                        gift,
                        this@GiftAdapter,
                        position,
                        this
                    )
                )
            }
            itemView.findViewById<TextView>(R.id.gift_label).text = gift.label

            itemView.findViewById<TextView>(R.id.gift_label)
                .setVisible(!gift.label.isNullOrEmpty())
            // Null unless this is the bag and the tag is non-empty.
            val tagValue = gift.tag.ifEmpty { null }?.takeIf { fromBag }
            itemView.findViewById<TextView>(R.id.bag_tag).text = tagValue
            // In the bag, the bottom text group takes the place of the price.
            itemView.findViewById<TextView>(R.id.gift_price)
                .setVisible(if (fromBag) false else true)
            itemView.findViewById<Group>(R.id.gpBagBottomText)
                .setVisible(if (fromBag) true else false)
            itemView.findViewById<TextView>(R.id.bag_tag)
                .setVisible(if (fromBag && gift.tag.isNotEmpty()) true else false)
            itemView.findViewById<TextView>(R.id.tv_remaining_time).text = gift.info
            itemView.findViewById<TextView>(R.id.tv_bag_gift_name).text = gift.giftName
            // Currency 1 gets the gift price icon; any other value gets the cat food icon.
            itemView.findViewById<TextView>(R.id.gift_price)
                .setCompoundDrawables(
                    if (gift.currency == 1) giftDraw else catFoodDraw, null, null, null
                )
            // A long press is enabled only when the gift has upgrades and a listener is set;
            // otherwise it is cleared, for the same recycling reason as the click handler.
            if (!gift.upgradeList.isNullOrEmpty() && itemLongClickListener != null) {
                itemView.setOnLongClickListener(
                    GiftLongClickListener(
                        gift,
                        this@GiftAdapter,
                        position,
                        this
                    )
                )
            } else {
                itemView.setOnLongClickListener(null)
            }
        }
    }
}
