/*
 * Wraps a Kotlin lambda as a View.OnClickListener, passing the clicked view through.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.view.View

internal class FunctionClickListener(
    val clickAction: (View) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        clickAction(v)
    }
}
