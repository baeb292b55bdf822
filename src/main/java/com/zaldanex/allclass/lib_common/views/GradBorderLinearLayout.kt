/*
 * Draws a rounded, gradient-coloured border around a LinearLayout, with the area inside filled by
 * a solid colour. The colours, corner radius and border width are read once from XML attributes at
 * construction and kept in public fields. On each draw, onDraw fills the whole drawing rectangle
 * with a horizontal gradient and then paints a smaller rounded rectangle over it in the fill
 * colour. Only a ring as wide as the border keeps the gradient. The border is painted after the
 * background and before the children, so child views sit on top of it.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zaldanex.allclass.lib_common.R

class GradBorderLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {
    var bounds = Rect()
    var linearGradient: LinearGradient? = null
    var paint = Paint()
    var startColor = 0
    var endColor = 0
    var fillColor = 0
    var radius = 0
    /**
     * Border thickness in pixels; the inner fill rectangle is shrunk by this amount on every side.
     */
    var borderWith = 0


    init {
        // Each attribute falls back to 0 when absent, so by default both colours are transparent
        // and there are no corners or border.
        context.obtainStyledAttributes(attrs, R.styleable.GradBorderLinearLayout, 0, 0).apply {
            startColor = getColor(R.styleable.GradBorderLinearLayout_startColor, 0)
            endColor = getColor(R.styleable.GradBorderLinearLayout_endColor, 0)
            fillColor = getColor(R.styleable.GradBorderLinearLayout_solidColor, 0)
            radius = getDimensionPixelSize(R.styleable.GradBorderLinearLayout_radius, 0)
            borderWith = getDimensionPixelSize(R.styleable.GradBorderLinearLayout_borderWitdh, 0)
            recycle()
        }
        paint.isAntiAlias = true
        // A LinearLayout skips onDraw unless told otherwise, so the border shows without a background too.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // getDrawingRect includes the scroll offset, so the border follows the visible area rather
        // than the view's origin.
        getDrawingRect(bounds)
        paint.style = Paint.Style.FILL
        // Start and end y are both top, so the gradient runs left to right: endColor at the left
        // edge and startColor at the right.
        linearGradient = LinearGradient(
            bounds.left.toFloat(),
            bounds.top.toFloat(),
            bounds.right.toFloat(),
            bounds.top.toFloat(),
            endColor,
            startColor,
            Shader.TileMode.MIRROR
        )
        paint.setShader(linearGradient)
        val rect = RectF(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat())
        canvas?.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        paint.color = fillColor
        paint.setShader(null)
        // Example: on a 200×100 view with borderWith 4, the inner rect becomes (4,4)–(196,96),
        // leaving a 4 px gradient ring. The inner corners reuse the outer radius.
        rect.inset(borderWith.toFloat(), borderWith.toFloat())
        canvas?.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
    }
}
