/*
 * Computes on-screen positions for room seats laid out as a grid of cells, each a quarter of the
 * screen width wide and 120dp tall, keyed by seat number. The seat rectangles are built once when
 * the object initialises and are in coordinates local to the seat layout. updateCenterPoint
 * records that layout's top on screen, which getSeatCenter then adds to each avatar y. Hit and
 * icon rectangles are derived from getSeatCenter. The center and block points are shared mutable
 * instances, so callers see later updates.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomSeatLayout

/**
 * Calculate seat position
 */
object SeatPositionCalculator {

    /**
     * Evaluated once at object init with integer division, e.g. a 1080px screen gives 270px
     * columns; it does not follow later width changes.
     */
    private val seatWidth = ScreenUtils.getScreenWidth(AppLifecycleTracker.instance.context) / 4
    private val seatHeight = DensityUtils.dp(120)

    private val seatAvatarOffsetY = DensityUtils.dp(58)
    private val pointRadius = DensityUtils.dp(30)
    private val iconRadius = DensityUtils.dp(21)
    private val iconOffsetX = -DensityUtils.dp(17)
    private val iconOffsetY = DensityUtils.dp(22)

    /**
     * The getters hand out these same instances, so any reference a caller keeps changes when the
     * update methods run.
     */
    private val centerPoint = Point()
    private val blockPoint = Point()

    private const val seatCount = 8
    /**
     * Keys are 99, 100 and 1..8; seats 99 and 100 share the top row, whose top is 0.
     */
    private val seatRects = mutableMapOf<Int, Rect>()

    // Seats 99 and 100 sit in the top row, seats 1..8 fill two rows of four below
    init {
        seatRects[99] = Rect().apply {
            left = seatWidth
            right = seatWidth * 2
            top = 0
            bottom = seatHeight
        }
        seatRects[100] = Rect().apply {
            left = seatWidth * 2
            right = seatWidth * 3
            top = 0
            bottom = seatHeight
        }
        seatRects[1] = Rect().apply {
            left = 0
            right = seatWidth
            top = seatHeight
            bottom = seatHeight * 2
        }
        seatRects[2] = Rect().apply {
            left = seatWidth
            right = seatWidth * 2
            top = seatHeight
            bottom = seatHeight * 2
        }
        seatRects[3] = Rect().apply {
            left = seatWidth * 2
            right = seatWidth * 3
            top = seatHeight
            bottom = seatHeight * 2
        }
        seatRects[4] = Rect().apply {
            left = seatWidth * 3
            right = seatWidth * 4
            top = seatHeight
            bottom = seatHeight * 2
        }
        seatRects[5] = Rect().apply {
            left = 0
            right = seatWidth
            top = seatHeight * 2
            bottom = seatHeight * 3
        }
        seatRects[6] = Rect().apply {
            left = seatWidth
            right = seatWidth * 2
            top = seatHeight * 2
            bottom = seatHeight * 3
        }
        seatRects[7] = Rect().apply {
            left = seatWidth * 2
            right = seatWidth * 3
            top = seatHeight * 2
            bottom = seatHeight * 3
        }
        seatRects[8] = Rect().apply {
            left = seatWidth * 3
            right = seatWidth * 4
            top = seatHeight * 2
            bottom = seatHeight * 3
        }
    }

    fun getCenterPoint(): Point {
        return centerPoint
    }

    fun getBlockPoint(): Point {
        return blockPoint
    }

    fun updateCenterPoint(view: View) {
        val location = IntArray(2)
        view.findViewById<RoomSeatLayout>(R.id.room_seat_layout).getLocationOnScreen(location)
        // Screen y of the seat layout; it shifts every seat center from layout-local to screen
        // coordinates.
        layoutTopOffset = location[1]

        val width = view.width
        val height = view.height
        centerPoint.x = width / 2
        // blockPoint only gets its x here; its y is set in updateBlockPoint.
        centerPoint.y = height - DensityUtils.dp(150)
        blockPoint.x = width / 2
    }

    fun updateBlockPoint(view: View) {
        blockPoint.y = view.findViewById<View>(R.id.room_seat_block).bottom + DensityUtils.dp(10)
        // Reads centerPoint.y, so updateCenterPoint must run first. It keeps the block point at
        // least 80dp above the center, e.g. center y 1000, block y 950 and 80dp = 80px give diff
        // -30, so block y becomes 920.
        val diff = centerPoint.y - blockPoint.y - DensityUtils.dp(80)
        if (diff < 0) {
            blockPoint.y = blockPoint.y + diff
        }
    }

    fun containsSeat(seat: Int): Boolean {
        return seatRects.containsKey(seat)
    }

    /**
     * Stays 0 until updateCenterPoint runs, so earlier centers are layout-local.
     */
    private var layoutTopOffset = 0
    fun getSeatCenter(seat: Int): Point? {
        getSeatRect(seat)?.also {
            // e.g. seat 2 with 270px columns gives x = (270 + 540) / 2 = 405, and y is 58dp below
            // the row top plus the layout offset.
            return Point((it.left + it.right) / 2, it.top + seatAvatarOffsetY + layoutTopOffset)
        }
        return null
    }

    fun getSeatRect(seat: Int): Rect? {
        return seatRects[seat]
    }

    /**
     * A square 60dp on a side, centered on the avatar.
     */
    fun getSeatHitRect(seat: Int): Rect? {
        getSeatCenter(seat)?.also {
            return Rect(it.x - pointRadius, it.y - pointRadius, it.x + pointRadius, it.y + pointRadius)
        }
        return null
    }

    // Seat 99 is either in the second column or centered between the second and third
    fun setSpecialSeatRect(isGuardSeat: Boolean) {
        // With 270px columns the non-guard rectangle spans 405..675, centered on a 1080px screen's
        // midline at 540.
        if (isGuardSeat) {
            seatRects[99] = Rect().apply {
                left = seatWidth
                right = seatWidth * 2
                top = 0
                bottom = seatHeight
            }
        } else {
            seatRects[99] = Rect().apply {
                left = seatWidth + seatWidth / 2
                right = seatWidth * 2 + seatWidth / 2
                top = 0
                bottom = seatHeight
            }
        }
    }

    fun getIconRect(seat: Int): Rect? {
        getIconPoint(seat)?.also {
            val iconRect = Rect()
            iconRect.left = it.x - iconRadius
            iconRect.right = it.x + iconRadius
            iconRect.top = it.y - iconRadius
            iconRect.bottom = it.y + iconRadius
            return iconRect
        }
        return null
    }

    fun getIconPoint(seat: Int): Point? {
        getSeatCenter(seat)?.also {
            // Shifted 17dp left and 22dp down from the avatar center.
            return Point(it.x + iconOffsetX, it.y + iconOffsetY)
        }
        return null
    }

    fun isValidSeat(seat: Int): Boolean {
        // Seats 99 and 100 have rectangles but fall outside this range.
        return seat in 1..seatCount
    }
}
