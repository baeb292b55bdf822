/*
 * Draws a circular countdown made of a filled disc, a full ring, and a progress arc that starts at
 * the top and sweeps clockwise in proportion to currentProgress over totalProgress. All three
 * share one anti-aliased paint, and onDraw switches its style, color and shader between the steps.
 * Callers set colors by resource id and then lower the progress, and each setCurrentProgress call
 * redraws the view.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.fastsend

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.zaldanex.allclass.lib_common.misc.DensityUtils

import java.lang.ref.WeakReference

class FastSendGiftProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    /**
     * Colors are stored as resource ids and resolved through this reference at draw time; if the
     * context is gone, the paint keeps its previous color.
     */
    private var contextRef: WeakReference<Context>? = WeakReference(context)


    /**
     * 总进度
     */
    private var totalProgress = DEFAULT_TOTAL_PROGRESS

    /**
     * 当前进度
     */
    private var currentProgress = DEFAULT_TOTAL_PROGRESS

    private val paint: Paint by lazy {
        Paint().also {
            it.isAntiAlias = true
        }
    }

    /**
     * 进度绑定的颜色渐变
     */
    private var gradient: SweepGradient? = null

    /**
     * 填充的颜色
     */
    private var fillColor: Int = 0

    /**
     * 整圈圆环的颜色
     */
    private var progressColor: Int = 0

    /**
     * 进度圆弧的颜色
     */
    private var trackColor: Int = 0

    /**
     * 进度颜色是否渐变
     */
    private var colorGradientEnabled = true

    /**
     * 圆环的宽度
     */
    private var strokeWidth = 6

    /**
     * strokeWidth starts as 6 and becomes pixels here, so every later use is in pixels.
     */
    init {
        strokeWidth = DensityUtils.dp2px(strokeWidth)
    }


    /**
     * 畫圓底色
     */
    private fun drawCircle(canvas: Canvas, @ColorRes color: Int) {
        contextRef?.get()?.let {
            paint.color = ContextCompat.getColor(it, color)
        }
        // Inset by a full stroke width so that the fill stays inside the ring drawn afterwards.
        val rectF = RectF(
            strokeWidth.toFloat(),
            strokeWidth.toFloat(),
            (measuredWidth - strokeWidth).toFloat(),
            (measuredHeight - strokeWidth).toFloat()
        )
        canvas.drawOval(rectF, paint)
    }

    /**
     * 画进度圆环
     */
    private fun drawProgressArc(canvas: Canvas, @ColorRes color: Int, drawFullCircle: Boolean) {
        /**
         * true没进度
         */
        val rectF = RectF(
            (strokeWidth / 2).toFloat(),
            (strokeWidth / 2).toFloat(),
            (measuredWidth - strokeWidth / 2).toFloat(),
            (measuredHeight - strokeWidth / 2).toFloat()
        )
        // The arc rectangle is inset by half the stroke so that the stroke, centered on the path,
        // fits inside the view; with a width of 100 and a stroke of 18, it spans 9 to 91.
        var sweepAngle = 0F
        // Example: currentProgress 150 of a total of 300 gives 150 / 300 * 360 = 180 degrees, half
        // the ring; the full-circle case always sweeps 360.
        if (!drawFullCircle) {
            /**
             * 计算进度所占角度
             */
            sweepAngle = currentProgress * 1F / totalProgress * 360
            contextRef?.get()?.run {
                // The gradient is built on first use and cached, with its center at the ring's
                // center.
                if (colorGradientEnabled && gradient == null) {
                    val colors = intArrayOf(Color.parseColor("#ffbace"), Color.parseColor("#ffc392"))
                    val centerX = (rectF.right + rectF.left) / 2
                    val centerY = (rectF.bottom + rectF.top) / 2
                    gradient = SweepGradient(
                        centerX, centerY, colors, null
                    )
                    val matrix = Matrix()
                    // SweepGradient starts at the three o'clock position, so rotating it by 270
                    // degrees moves its start to the top, where the arc begins.
                    matrix.setRotate(270F, centerX, centerY)
                    gradient!!.setLocalMatrix(matrix)
                }
            }
            if (colorGradientEnabled) {
                /**
                 * 多彩渐变
                 */
                paint.color = Color.BLACK
                // With a shader set, the paint's color only supplies the alpha, so opaque black
                // lets the gradient show at full strength.
                paint.shader = gradient
            } else {
                contextRef?.get()?.let {
                    paint.color = ContextCompat.getColor(it, color)
                }
            }
        } else {
            /**
             * 画整个圆圈
             */
            contextRef?.get()?.also {
                paint.color = ContextCompat.getColor(it, color)
            }

            sweepAngle = 360F
        }
        /**
         * 从顶部开始画
         */
        canvas.drawArc(rectF, 270F, sweepAngle, false, paint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Cleared because drawProgressArc leaves the gradient on the shared paint; without this,
        // the next frame's fill and full ring would be drawn with it.
        paint.shader = null
        paint.style = Paint.Style.FILL
        drawCircle(canvas, fillColor)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth.toFloat()
        /**
         * 画整圈圆环和进度圆弧
         */
        drawProgressArc(canvas, progressColor, true)
        // Order matters: the full ring in progressColor is drawn first, then the partial arc in
        // trackColor on top of it.
        drawProgressArc(canvas, trackColor, false)
    }


    /**
     * 更新进度
     */
    fun setCurrentProgress(progress: Int) {
        currentProgress = progress
        invalidate()
    }

    fun getCurrentProgress(): Int = currentProgress

    /**
     * 设置最大进度
     */
    fun setTotalProgress(totalProgress: Int) {
        // Does not invalidate, so the new total applies at the next draw.
        this.totalProgress = totalProgress
    }

    fun getTotalProgress(): Int = totalProgress

    /**
     * 设置是否颜色渐变
     */
    fun setColorGradientAttribute(userColorGradient: Boolean) {
        colorGradientEnabled = userColorGradient
    }

    /**
     * 填充,整圈圆环,进度圆弧颜色
     */
    fun setColors(@ColorRes fillColor: Int, @ColorRes progressColor: Int, @ColorRes trackColor: Int) {
        // Takes color resource ids, not color values, and they are resolved on every draw.
        this.fillColor = fillColor
        this.progressColor = progressColor
        this.trackColor = trackColor
        invalidate()
    }

    companion object {
        const val DEFAULT_TOTAL_PROGRESS = 300
    }
}
