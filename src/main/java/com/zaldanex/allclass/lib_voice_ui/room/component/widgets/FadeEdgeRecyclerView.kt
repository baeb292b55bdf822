/*
 * Fades the RecyclerView's top edge, and optionally its bottom edge, to transparent. Children are
 * drawn into an offscreen layer, and gradient rectangles are then painted over them with DST_IN,
 * which keeps the layer's pixels scaled by the gradient's alpha. The gradients are rebuilt inside
 * dispatchDraw only while dirtyFlags marks them, and onSizeChanged sets those flags. The bottom
 * fade stays off until setBottomFadeEnabled(true).
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_common.misc.DensityUtils

class FadeEdgeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Each band is 20dp, cut down to the content height when the view is shorter than that.
     */
    private val topFadeHeight: Int = DensityUtils.dp(20)
    private val bottomFadeHeight: Int = DensityUtils.dp(20)
    /**
     * DST_IN multiplies the existing layer pixels by the paint's alpha, so the opaque end of the
     * gradient keeps the children and the transparent end erases them.
     */
    private val topPaintLazy = lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }
    }
    private val bottomPaintLazy = lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }
    }
    private val topFadeRect = RectF()
    private val bottomFadeRect = RectF()
    private var bottomFadeEnabled:Boolean = false


    /**
     * Both bits start set, so the first drawn frame with a real size builds both gradients.
     */
    private var dirtyFlags = TOP_DIRTY_FLAG or BOTTOM_DIRTY_FLAG


    private fun updateTopGradient() {
        val finalHeight = height - paddingTop - paddingBottom
        // With 15px of content height and a 60px fade, the band is clamped to 15px and covers the
        // whole content area.
        val fadeHeight = topFadeHeight.coerceAtMost(finalHeight)
        val tempTop = paddingTop.toFloat()
        val tempBottom = (paddingTop + fadeHeight).toFloat()
        topFadeRect.set(
            paddingLeft.toFloat(),
            tempTop,
            (width - paddingRight).toFloat(),
            tempBottom
        )
        val shader = LinearGradient(
            paddingLeft.toFloat(), tempTop,
            paddingLeft.toFloat(), tempBottom, TOP_GRADIENT_COLORS, null, Shader.TileMode.CLAMP
        )
        gradientPaintTop.shader = shader
    }

    private fun updateBottomGradient() {
        val finalHeight = height - paddingTop - paddingBottom
        val fadeHeight = bottomFadeHeight.coerceAtMost(finalHeight)
        // The bottom band ends at height minus paddingBottom and reaches fadeHeight above that.
        val tempTop = (paddingTop + finalHeight - fadeHeight).toFloat()
        val tempBottom = (paddingTop + finalHeight).toFloat()
        bottomFadeRect.set(
            paddingLeft.toFloat(),
            tempTop,
            (width - paddingRight).toFloat(),
            tempBottom
        )
        val shader = LinearGradient(
            paddingLeft.toFloat(), tempTop,
            paddingLeft.toFloat(), tempBottom, BOTTOM_GRADIENT_COLORS, null,
            Shader.TileMode.CLAMP
        )
        gradientPaintBottom.shader = shader
    }

    override fun dispatchDraw(canvas: Canvas) {
        val width = width
        val height = height
        // Gone or zero-size views draw plainly, without a layer; the dirty bits stay set until a
        // frame with a real size.
        if ((visibility == View.GONE) || (width == 0) || height == 0) {
            super.dispatchDraw(canvas)
            return
        }
        // Each bit is cleared before its rebuild, so the gradient is not recomputed again until
        // the next size change.
        if (dirtyFlags and TOP_DIRTY_FLAG == TOP_DIRTY_FLAG) {
            dirtyFlags = dirtyFlags and TOP_DIRTY_FLAG.inv()
            updateTopGradient()
        }
        if (dirtyFlags and BOTTOM_DIRTY_FLAG == BOTTOM_DIRTY_FLAG) {
            dirtyFlags = dirtyFlags and BOTTOM_DIRTY_FLAG.inv()
            updateBottomGradient()
        }
        // The layer confines DST_IN to this view's children, so whatever is behind the view is not
        // erased; restoreToCount composites the result back.
        val canvasSave =
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        super.dispatchDraw(canvas)
        if (topFadeHeight > 0) {
            canvas.drawRect(topFadeRect, gradientPaintTop)
        }
        if(bottomFadeEnabled && bottomFadeHeight > 0) {
            canvas.drawRect(bottomFadeRect, gradientPaintBottom)
        }
        canvas.restoreToCount(canvasSave)

    }

    /**
     * Invalidates only on a real change; the field is assigned before the redraw actually runs, so
     * the next frame sees the new value.
     */
    fun setBottomFadeEnabled(enable:Boolean){
        if(bottomFadeEnabled != enable){
            invalidate()
        }
        bottomFadeEnabled = enable
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A width or height change marks the gradients for rebuilding.
        if (h != oldh || w != oldw) {
            dirtyFlags = dirtyFlags.or(TOP_DIRTY_FLAG).or(BOTTOM_DIRTY_FLAG)
        }
    }

    /**
     * Lazy delegates create each paint on first use, which is the matching update method.
     */
    private val gradientPaintTop: Paint by topPaintLazy

    private val gradientPaintBottom: Paint by bottomPaintLazy

    companion object {
        private const val TOP_DIRTY_FLAG = 0x01
        private const val BOTTOM_DIRTY_FLAG = 0x02

        /**
         * Colour ints whose alpha runs from none to full: top colours go from transparent to
         * opaque, and bottom colours go the other way.
         */
        private val TOP_GRADIENT_COLORS = intArrayOf(
            0x00000000,
            -0x1000000
        )

        private val BOTTOM_GRADIENT_COLORS = intArrayOf(
            -0x1000000,
            0x00000000
        )
    }


}
