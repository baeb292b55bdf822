/*
 * Seat view variant that swaps in its own background, frame, placeholder and add icons, and
 * recolors the empty-seat description; all binding logic stays in SimpleSeatView, which reads
 * these overridden values each time a seat is bound.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat

import android.content.Context
import android.util.AttributeSet
import com.zaldanex.allclass.lib_voice_ui.R
import kotlin.jvm.JvmOverloads

/**
 * @describe 老板麦位
 */
class BossSeatView : SimpleSeatView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun initView(context: Context) {
        super.initView(context)
        seat_background.setBackgroundResource(R.drawable.bg_boss_seat_avatar)
        seat_default_desc.setTextColor(0xfff5d661.toInt())
    }

    override val defaultFrame: Int
        get() = R.drawable.bg_boss_avatar_frame
    override val defaultPlace: Int
        get() = R.drawable.ic_room_boss_seat_place
    override val defaultAdded: Int
        get() = R.drawable.ic_room_boss_seat_add

    /**
     * The position argument is ignored, so an empty seat of this type shows the same boss_position
     * label whatever index the SeatPosInfo carries.
     */
    override fun getPositionLabel(position: Int): String {
        return resources.getString(R.string.boss_position)
    }
}
