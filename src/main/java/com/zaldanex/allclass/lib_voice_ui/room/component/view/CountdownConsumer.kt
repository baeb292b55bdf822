/*
 * Writes the seconds left of a countdown into a text view on each tick it receives.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import com.zaldanex.allclass.lib_common.widgets.roundview.RoundTextView
import io.reactivex.functions.Consumer

internal class CountdownConsumer<T>(
    val duration: Int,
    val view: RoundTextView
) : Consumer<T> {
    fun setCountdownText(value: Long) {
        // Ticks count up, so with duration 60 and tick value 5 the view shows 55s.
        view.text = (duration - value).toString() + "s"
    }

    override fun accept(t: T) {
        setCountdownText((t as Number).toLong())
    }

}
