/*
 * Draws a bitmap inside text at a fixed pixel size, centred on the text between ascent and
 * descent. If either given dimension is not positive, the bitmap's own size is used.
 */
package com.zaldanex.allclass.lib_common.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * 设置单个图片大小
 */
class FixedSizeImageSpan(context: Context, bitmap: Bitmap, typedAlignBottom: Int, private val width: Int,
                         private val height: Int) : ImageSpan(context, bitmap, typedAlignBottom) {

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawable = drawable
        canvas.save()
        val metrics = paint.fontMetricsInt
        // Bounds top is 0, so bounds.bottom is the image height. Example: baseline y=100, ascent
        // -40, descent 10 and height 30 give (110+60)/2-15 = 70.
        val transY = ((y + metrics.descent + y + metrics.ascent) / 2 - drawable.bounds.bottom / 2).toFloat()
        canvas.translate(x, transY)
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getDrawable(): Drawable {
        val d = super.getDrawable()
        if (width > 0 && height > 0) {
            d.setBounds(0, 0, width, height)
        } else {
            d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
        }
        return d
    }

    /**
     * Makes the line span exactly the image height, raised by a quarter of the font height, and
     * returns the image width. Example: an image 40 tall and a font 48 tall give ascent -32 and
     * descent 8.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fmi: Paint.FontMetricsInt?): Int {
        val drawable = drawable
        val boundsBottom = drawable.bounds.bottom
        val boundsTop = drawable.bounds.top
        val paintFontMetrics = paint.fontMetricsInt
        val paintFontHeight = paintFontMetrics.bottom - paintFontMetrics.top
        val fontRealHeight = boundsBottom - boundsTop
        val centerY = fontRealHeight / 2
        val partHeight = paintFontHeight / 4
        fmi?.ascent = -(centerY + partHeight)
        fmi?.top = fmi?.ascent ?: 0
        val bottom = centerY - partHeight
        fmi?.bottom = bottom
        fmi?.descent = bottom
        return drawable.bounds.right
    }
}
