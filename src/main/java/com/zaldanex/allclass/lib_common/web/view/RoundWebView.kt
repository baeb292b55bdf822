package com.zaldanex.allclass.lib_common.web.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView whose corners are clipped to the radii given (px; all 0 = square corners).
 */
open class RoundWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private val radii = FloatArray(8)
    private val clipPath = Path()
    private val clipRect = RectF()

    fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft).copyInto(radii)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (radii.any { it > 0f }) {
            // The page scrolls inside the view, so the clip follows the scroll offset.
            clipRect.set(scrollX.toFloat(), scrollY.toFloat(), (scrollX + width).toFloat(), (scrollY + height).toFloat())
            clipPath.reset()
            clipPath.addRoundRect(clipRect, radii, Path.Direction.CW)
            canvas.clipPath(clipPath)
        }
        super.onDraw(canvas)
    }
}
