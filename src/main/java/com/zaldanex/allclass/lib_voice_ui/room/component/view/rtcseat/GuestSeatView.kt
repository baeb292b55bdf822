/*
 * Seat view variant that uses the standard frame, placeholder and add icons and builds a numbered
 * label for empty seats; SimpleSeatView calls getPositionLabel from bindSeat only when the seat
 * has no user.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat

import android.content.Context
import android.util.AttributeSet
import com.zaldanex.allclass.lib_voice_ui.R
import kotlin.jvm.JvmOverloads

class GuestSeatView : SimpleSeatView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    override val defaultFrame: Int
        get() = R.drawable.bg_avatar_frame
    override val defaultPlace: Int
        get() = R.drawable.ic_room_seat_place
    override val defaultAdded: Int
        get() = R.drawable.ic_room_seat_add

    override fun getPositionLabel(position: Int): String {
        // A negative position selects the new_add_mic_position label; zero and above are formatted
        // into seat_position, so position 3 yields that string with 3 substituted.
        return if (position < 0) {
            resources.getString(R.string.new_add_mic_position)
        } else {
            resources.getString(R.string.seat_position, position)
        }
    }
}
