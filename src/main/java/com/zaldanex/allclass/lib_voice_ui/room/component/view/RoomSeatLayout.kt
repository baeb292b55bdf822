/*
 * Places seat views at absolute rectangles supplied by SeatPositionCalculator instead of computing
 * a layout itself. updateSeats turns a list of SeatPosInfo into keys of seatViews. For each key it
 * reuses the view already stored there, otherwise takes a pooled view of the matching class from
 * recycledSeats, otherwise creates a new one. Keys missing from the new list are removed and their
 * views pooled for reuse. The other update methods walk seatViews, act only on seats whose bound
 * SeatPosInfo is non-null and not empty, and match users by userId. onLayout, updateSeats and
 * updateCharmValues size and place seats through layoutSeat, which measures each seat exactly to
 * its rect.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarUserInfo
import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo
import com.zaldanex.allclass.lib_voice_ui.beans.chat.ChatGiftPos
import com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat.BossSeatView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat.GuestSeatView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat.HostSeatView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat.SeatPositionCalculator
import com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat.SimpleSeatView
import kotlin.reflect.KClass

/**
 * 麦位布局View
 * 按计算出的位置直接摆放麦位View，移除的麦位View会回收复用
 */
class RoomSeatLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {

    /**
     * Created lazily by findViewCached. It holds only ids that were found, and entries stay until
     * clearViewCache is called.
     */
    private var viewCache: HashMap<Int,View>? = null

    // 当前显示的麦位View
    private val seatViews = mutableMapOf<Int, SimpleSeatView>()

    //可回收复用的麦位View
    private val recycledSeats = mutableListOf<SimpleSeatView>()

    /**
     * Read when a seat is clicked, not when the click handler is attached, so setting it after
     * updateSeats still takes effect.
     */
    private var seatClickListener: ((SeatPosInfo) -> Unit)? = null



    /**
     * 刷新麦位声波状态：禁麦用户停止声波，列表中的用户启动声波。
     */
    fun updateUserIds(unmutedUids: List<String>) {
        seatViews.values.forEach { view ->
            val pos = view.getPosInfo()
            if (pos != null && !pos.isEmpty()) {
                val userId = pos.userInfo?.userId
                // A muted user (muteStatus 1) always has the wave stopped. An unmuted user missing
                // from unmutedUids is left as is, so this method only starts waves for unmuted
                // users and never stops them.
                if (pos.userInfo?.muteStatus == 1) {
                    view.stopVoiceWave()
                } else {
                    if (unmutedUids.contains(userId)) {
                        view.startVoiceWave()
                    }
                }
            }
        }
    }

    /**
     * 批量更新魅力值显示
     */
    fun updateCharmValues(list: List<ChatGiftPos>) {
        seatViews.values.forEach { view ->
            val pos = view.getPosInfo()
            if (pos != null && !pos.isEmpty()) {
                val uid = pos.userInfo?.userId ?: ""
                // Uses the first gift entry whose toUid matches and clamps a negative charm to 0.
                // -1 marks "no entry", so that seat is skipped. For example, charmValue -5 is
                // written as 0, while a user absent from the list keeps the old value.
                val v = list.firstOrNull { (it.toUid ?: "") == uid }?.charmValue?.coerceAtLeast(0L) ?: -1L
                if (v >= 0) {
                    pos.userInfo?.charmValue = v
                    view.setCharmValue(v)
                    // Lays the seat out again in case the new value changes its content size.
                    layoutSeat(view, pos.position)
                }
            }
        }
    }

    /** 设置麦位点击监听器 */
    fun setOnSeatClickListener(listener: (SeatPosInfo) -> Unit) {
        this.seatClickListener = listener
    }

    /**
     * 更新麦位数据
     * @param seats 麦位数据列表
     */
    fun updateSeats(seats: List<SeatPosInfo>) {
        val newPositions = mutableListOf<Int>()
        // Counter for renumbered seats. It is incremented before use, so the first renumbered seat
        // gets key 1.
        var temPos = 0;
        seats.forEach { seatPosInfo ->
            var pos = seatPosInfo.position
            var isCustom = pos == -1;
            // Seats that pass isValidSeat or have position -1 get sequential keys in list order;
            // all others keep their own position. For example, if 3 is valid and 99 is not,
            // positions [99, -1, 3] become keys 99, 1, 2.
            if (SeatPositionCalculator.isValidSeat(pos) || isCustom) {// 这类麦位按顺序重新编号
                temPos++
                pos = temPos
            }
            newPositions.add(pos)
            // A view already stored under this key is rebound instead of replaced.
            var seatView = seatViews[pos]
            if (seatView == null) {
                // 创建新的麦位View
                seatView = createSeatView(pos)
                addSeat(seatView, pos)
            }
            seatView.bindSeat(seatPosInfo)
            layoutSeat(seatView, pos)
            // Replaced on every update, so a click reports the SeatPosInfo from the latest list.
            seatView.setOnClickListener {
                seatClickListener?.invoke(seatPosInfo)
            }
        }
        //移除没有使用到的View
        val oldPositions = seatViews.keys.toList()
        oldPositions.forEach { pos ->
            if (!newPositions.contains(pos)) {
                removeSeat(pos)
            }
        }
    }


    /**
     * 移除指定位置的麦位View
     * @param pos 麦位位置
     */
    private fun removeSeat(pos:Int){
        // Removed views go into recycledSeats, so createSeatView can later reuse one of the same
        // class.
        val seatView = seatViews.remove(pos)
        seatView?.let {
            seatView.layoutChildren()
            removeView(seatView)
            recycledSeats.add(seatView)
        }
    }

    /**
     * Moves every seat into the recycle pool; recycledSeats itself is kept.
     */
    fun release() {
        val oldPositions = seatViews.keys.toList()
        oldPositions.forEach { pos ->
            removeSeat(pos)
        }
    }


    /**
     * 创建新的麦位View
     * @param pos 麦位位置
     * @return 麦位View实例
     */
    private fun createSeatView(pos:Int): SimpleSeatView {
        // Each branch prefers a pooled instance of exactly that class before constructing a new
        // one.
        return when (pos) {
            // 房主位
            99 -> {
                takeRecycledSeat(HostSeatView::class) ?: HostSeatView(context)
            }
            // 老板位
            100 -> {
                takeRecycledSeat(BossSeatView::class) ?: BossSeatView(context)
            }
            else -> {
                takeRecycledSeat(GuestSeatView::class) ?: GuestSeatView(context)
            }
        }
    }

    /**
     * 布局麦位View到指定位置
     * @param seatView 麦位View
     * @param position 麦位位置
     */
    private fun layoutSeat(seatView:SimpleSeatView,position: Int){
        // A position with no rect gets an empty Rect, so the seat is measured 0 by 0 and placed at
        // the origin.
        val rect = SeatPositionCalculator.getSeatRect(position)?:Rect()
        seatView.measure(
            MeasureSpec.makeMeasureSpec(rect.width(),MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(rect.height(),MeasureSpec.EXACTLY),
        )
        seatView.layout(rect.left,rect.top,rect.right,rect.bottom)
    }

    /**
     * 刷新某个用户的头像，
     * 如果该用户正在座位上，立即局部刷新其图片。
     */
    fun updateAvatar(info: AvatarUserInfo?) {
        if (info == null) return
        seatViews.values.forEach seat@{ view ->
            val pos = view.getPosInfo() ?: return@seat
            if (pos.isEmpty()) return@seat
            if (pos.userInfo?.userId != info.userId) return@seat

            val image = info.avatarImage ?: ""

            view.loadAvatarImage(image, info.avatarRare)
            // Returns from the whole method after the first matching seat, so a user bound to two
            // seats updates only the first one found.
            return
        }
    }


    /**
     * 更新指定用户所在麦位的挂礼状态：hangGift 为挂礼倒计时（秒），isSlide 为是否到时自动收起
     */
    fun setSpeaking(userId: String, hangGift: Long, isSlide: Boolean) {
        seatViews.values.forEach seat@{ view ->
            val pos = view.getPosInfo() ?: return@seat
            if (pos.isEmpty() || pos.userInfo?.userId != userId) return@seat
            view.showHangGift(userId, hangGift, isSlide)
            // Likewise stops at the first seat bound to that user.
            return
        }
    }

    /**
     * 从回收集合取出指定类型的可复用SeatView，没有则返回 null。
     * 同类型View被移除后进入回收集合，再次创建同类型View时优先复用。
     */
    private fun <T : Any> takeRecycledSeat(type: KClass<T>): SimpleSeatView? {
        for (i in recycledSeats.indices) {
            val view = recycledSeats[i]
            // Compares exact runtime classes, so a subclass instance is never handed out for its
            // parent type. The first match is removed from the pool and returned.
            if (view::class == type) {
                return recycledSeats.removeAt(i)
            }
        }
        return null
    }

    /**
     * 添加麦位View到布局中
     * @param seatView 麦位View
     * @param pos 麦位位置
     */
    private fun addSeat(seatView:SimpleSeatView,pos: Int){
        addView(seatView)
        // seatViews is the record that onLayout and the update methods iterate, so a seat must be
        // stored here to be laid out again or updated.
        seatViews[pos] = seatView
    }


    fun findViewCached(id: Int): View? {
        if (viewCache == null){
            viewCache = hashMapOf()
        }
        // Returns a cached view first. A lookup that finds nothing is not cached, so it is retried
        // on the next call.
        return viewCache!![id] ?: findViewById<View?>(id)?.also { viewCache?.put(id, it) }
    }

    fun clearViewCache() {
        // Keeps the map but empties it, so views from earlier lookups are no longer returned.
        viewCache?.clear()
    }


    /**
     * Re-measures and places each seat at its calculated rect through layoutSeat, so content
     * that changes size after binding is laid out again.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The bounds passed in are not used; every rect comes from SeatPositionCalculator.
        seatViews.forEach { (pos, view) -> layoutSeat(view, pos) }
    }
}
