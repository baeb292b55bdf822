/*
 * Centres the left compound drawable and the text as one block by shifting the canvas right before
 * the normal TextView draw. With a content width of 200, text of 80, a drawable of 20 and padding
 * of 10, the shift is (200 - 110) / 2 = 45.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 文字居中，drawableLeft + text 整体居中
 */
class DrawableCenterTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas?) {
        val canvasWidth = width - paddingLeft - paddingRight
        compoundDrawables?.get(0)?.let { drawable ->
            val size = paint.measureText(text.toString())
            val drawablePadding = compoundDrawablePadding
            // Bounds can still be empty before layout, so the intrinsic width stands in for them.
            val drawableWidth = if (drawable.bounds.width() == 0) drawable.intrinsicWidth
            else drawable.bounds.width()
            val finalSize = size + drawableWidth + drawablePadding
            canvas!!.translate((canvasWidth - finalSize) / 2, 0f)
        }
        super.onDraw(canvas)

    }

}
