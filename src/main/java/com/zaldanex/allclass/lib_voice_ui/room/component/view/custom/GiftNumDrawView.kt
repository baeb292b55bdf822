/*
 * Draws a number string as outlined text. onDraw replaces TextView drawing and paints numText with
 * its own Paint, first as a stroke in strokeColor and then filled in fillColor. setText(String)
 * and setTextSize feed that paint, getText reports numText, and all instances share one typeface
 * loaded once in the companion.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R

class GiftNumDrawView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttrs) {

    private val textPaint = Paint()
    private var strokeColor = 4285361517u.toInt()
    private var fillColor = 4293783021u.toInt()

    private var numText = ""

    init {
        textPaint.typeface = font
        textPaint.isAntiAlias = true
        textPaint.strokeWidth = DensityUtils.dp2px(1f)
        setWillNotDraw(false)
    }

    fun setColors(strokeColor: Int, fillColor: Int) {
        this.strokeColor = strokeColor
        this.fillColor = fillColor
        invalidate()
    }

    fun getDrawPaint() = textPaint

    override fun onDraw(canvas: Canvas) {
        textPaint.textSize = textSize
        val rect = Rect()
        textPaint.getTextBounds(numText, 0, numText.length, rect)
        // Centers the text by its glyph bounds: a height of 40 and a bounds height of 20 give a
        // baseline of 30. Note that height/2 is integer division.
        val y = height / 2 + rect.height() / 2F
        textPaint.color = strokeColor
        textPaint.style = Paint.Style.STROKE
        // x is 0, so padding and gravity are not applied.
        canvas.drawText(numText, 0f, y, textPaint)
        textPaint.color = fillColor
        textPaint.style = Paint.Style.FILL
        // Filling after the stroke hides the stroke's inner half and leaves an outline around the
        // glyphs.
        canvas.drawText(numText, 0f, y, textPaint)
    }

    fun setText(text: String) {
        this.numText = text
        invalidate()
    }

    override fun getText(): String? {
        return numText
    }

    override fun setTextSize(size: Float) {
        super.setTextSize(size)
        // super converts the sp value to px, and the paint takes the px size.
        this.textPaint.textSize = textSize
        invalidate()
    }


    companion object {
        private val font = ResourcesCompat.getFont(AppLifecycleTracker.instance.context, R.font.dincond_black)
    }
}
