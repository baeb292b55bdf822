/*
 * Seat view variant with the standard frame and icons, a fixed host_position label for empty seats
 * and a distinct user-name text color set once at construction.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat

import android.content.Context
import android.util.AttributeSet
import com.zaldanex.allclass.lib_voice_ui.R
import kotlin.jvm.JvmOverloads

class HostSeatView : SimpleSeatView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Runs inside SimpleSeatView's constructor after the base setup, so the name color is already
     * in place before any bindSeat call; resetSeat clears only the name text, so the color stays
     * set.
     */
    override fun initView(context: Context) {
        super.initView(context)
        seat_user_name.setTextColor(0xffff985c.toInt())
    }

    override val defaultFrame: Int
        get() = R.drawable.bg_avatar_frame
    override val defaultPlace: Int
        get() = R.drawable.ic_room_seat_place
    override val defaultAdded: Int
        get() = R.drawable.ic_room_seat_add

    override fun getPositionLabel(position: Int): String {
        return resources.getString(R.string.host_position)
    }
}
