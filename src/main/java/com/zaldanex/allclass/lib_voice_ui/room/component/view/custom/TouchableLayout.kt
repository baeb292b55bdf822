/*
 * A ConstraintLayout whose touch delivery to itself and its children can be switched off.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class TouchableLayout @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attr, defStyleAttr) {

    // 用来控制是否将touch事件转发给子控件
    private var touchEnabled = true

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return if (touchEnabled) {
            super.dispatchTouchEvent(ev)
        } else {
            // Returning true claims the event, so it also never reaches views behind this layout.
            true
        }
    }
}
