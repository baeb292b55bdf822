/*
 * Puts a countdown button back to its idle invite look when run, and serves as the completion step
 * of the adapter's countdown.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.graphics.Color
import com.zaldanex.allclass.lib_common.widgets.roundview.RoundTextView
import com.zaldanex.allclass.lib_voice_ui.R
import io.reactivex.functions.Action

internal class ResetButtonAction(
    val view: RoundTextView
) : Action {
    override fun run() {
        view.delegate.setSolidColor(Color.TRANSPARENT)
        view.delegate.setStrokeColor(0xFFE5E5E5.toInt())
        view.setTextColor(0xFF666666.toInt())
        // Replaces the seconds text the countdown last wrote.
        view.setText(R.string.invite_rtc)
    }
}
