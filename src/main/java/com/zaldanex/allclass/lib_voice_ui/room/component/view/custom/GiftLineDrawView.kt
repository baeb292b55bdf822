/*
 * Draws one straight line between two points in view coordinates, twice with the same gradient:
 * first a sharp 1.5dp stroke, then an outer blur glow. setPoints copies the points and redraws,
 * while reset puts both points at the origin, which gives a zero-length line.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.zaldanex.allclass.lib_common.misc.DensityUtils

class GiftLineDrawView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : View(context, attrs, defStyleAttrs) {

    private val strokePaint = Paint().apply {
        isAntiAlias = true
        // The shader set in onDraw replaces this color, and only its alpha still applies.
        color = 4286971879u.toInt()
        strokeWidth = DensityUtils.dp2px(1.5f)
    }

    private val glowPaint = Paint().apply {
        isAntiAlias = true
        color = 4286971879u.toInt()
        strokeWidth = DensityUtils.dp2px(1.5f)
        // OUTER blurs only outside the line's shape, with a 16 px radius, so the sharp stroke
        // stays visible.
        maskFilter = BlurMaskFilter(16f, BlurMaskFilter.Blur.OUTER)
    }

    private val startPoint = PointF()
    private val endPoint = PointF()

    fun setPoints(start: Point, end: Point) {
        startPoint.x = start.x.toFloat()
        startPoint.y = start.y.toFloat()
        endPoint.x = end.x.toFloat()
        endPoint.y = end.y.toFloat()
        invalidate()
    }

    fun reset() {
        startPoint.x = 0f
        startPoint.y = 0f
        endPoint.x = 0f
        endPoint.y = 0f
        invalidate()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Rebuilt on every draw because the gradient's ends follow the line's current end points.
        val shader = LinearGradient(
            startPoint.x,
            startPoint.y,
            endPoint.x,
            endPoint.y,
            0xFFFFFFFF.toInt(),
            0xFF85FFE7.toInt(),
            Shader.TileMode.REPEAT
        )
        strokePaint.shader = shader
        glowPaint.shader = shader
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, strokePaint)
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, glowPaint)
    }
}
