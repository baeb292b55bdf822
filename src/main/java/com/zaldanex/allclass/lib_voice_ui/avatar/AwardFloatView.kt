/*
 * Implements a floating award badge that the user can drag, that snaps to the left or right edge
 * of its parent when released, and that treats a short press on its cover image as a click. Events
 * go from onTouchEvent to recordTouchDown, dragView and handleTouchUp. A release within
 * clickThresholdMs of the press counts as a tap. Any other release animates the view to an edge
 * and stores that spot in savedX and savedY. restorePosition puts the view back at that spot
 * whenever it is attached.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.animation.PositionAnimation

class AwardFloatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * A tap is judged by press duration only; how far the finger moved is not checked.
     */
    private val clickThresholdMs = 150L
    private var clickCallback: (() -> Unit)? = null
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var touchDownTime = 0L
    /**
     * Lazy, so the animation is only built on the first touch-down or detach.
     */
    private val moveEdgeAnim by lazy { PositionAnimation(this) }
    // 靠边时距离父容器边缘的边距
    private val edgeMargin: Float = DensityUtils.dpToPx(5f)
    // 浮动view的宽
    private val viewWidth: Int = DensityUtils.dpToPx(80)

    // 浮动view的高
    private val viewHeight: Int = DensityUtils.dpToPx(80)

    init {
        inflate(context, R.layout.layout_award_float, this)
        isClickable = true
    }

    /**
     * The position Value of the x-coordinate at the time of saving
     */
    private var savedX: Float = -1f
    /**
     * The position Value of the y-coordinate at the time of saving
     */
    private var savedY: Float = -1f


    private fun handleTouchUp(event: MotionEvent) {
        if (isRecentTap()) {
            handleCoverClick(event)
        } else {
            //规划x目标位置是左右贴边位置
            val targetX = if (this.x >= getParentWidth() / 2) {
                (getParentWidth() - viewWidth - edgeMargin)
            } else {
                edgeMargin
            }
            //规划y目标位置：不小于边距，且不大于父容器高度减View高度再减边距
            val targetY = this.y.coerceAtLeast(edgeMargin)
                .coerceAtMost(getParentHeight() - viewHeight - edgeMargin)
            moveEdgeAnim.moveTo(targetX, targetY)
            // Stored so restorePosition returns the view to the same edge after it is reattached.
            savedX = targetX
            savedY = targetY
        }
    }

    private fun handleCoverClick(event: MotionEvent) {
        val cover: SimpleDraweeView = findViewById(R.id.sd_cover)
        // 检查触点是否在 cover 区域内
        if (isTouchInside(event, cover)) {
            clickCallback?.invoke()
        }
    }


    fun setCoverUrl(url: String?) {
        val cover: SimpleDraweeView = findViewById(R.id.sd_cover)
        ImageHelper.loadUrl(cover, url ?: "")
    }

    fun restorePosition() {
        // A negative saved value is the -1 marker meaning no position has been stored yet.
        x = if (savedX < 0) {
            //left
            edgeMargin
        } else {
            //使用上次停靠位置
            savedX
        }
        y = if (savedY < 0) {
            //使用默认位置，居中
            (getParentHeight() - viewHeight) / 2f
        } else {
            //使用上次停靠位置
            savedY
        }
    }

    private fun getParentWidth(): Int {
        // Gives 0 when the parent is not a ViewGroup; the drag clamps then pin the view at 0.
        return (parent as? ViewGroup)?.width ?: 0
    }

    private fun getParentHeight(): Int {
        return (parent as? ViewGroup)?.height ?: 0
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restorePosition()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        moveEdgeAnim.stop()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> recordTouchDown(event)
                MotionEvent.ACTION_MOVE -> dragView(event)
                MotionEvent.ACTION_UP -> handleTouchUp(event)
            }
        }
        // Consuming every event keeps MOVE and UP coming here; super.onTouchEvent is not called,
        // so taps reach callers only through the lambda passed to setOnClickListener.
        return true
    }

    fun setOnClickListener(listener: () -> Unit) {
        clickCallback = listener
    }

    private fun recordTouchDown(event: MotionEvent) {
        touchDownTime = System.currentTimeMillis()
        lastTouchX = event.rawX
        lastTouchY = event.rawY
        // Stops a running snap so the drag starts from where the view is now.
        moveEdgeAnim.stop()
    }

    private fun dragView(event: MotionEvent) {
        val currentX = event.rawX
        val currentY = event.rawY
        // Raw screen coordinates are used because event.x and event.y are relative to this view,
        // which moves during the drag.
        val deltaX = currentX - lastTouchX
        val deltaY = currentY - lastTouchY

        // Keeps the view fully inside the parent; edgeMargin is applied only on release.
        setX((x + deltaX).coerceAtMost((getParentWidth() - viewWidth).toFloat())
            .coerceAtLeast(0f))
        setY((y + deltaY).coerceAtMost((getParentHeight() - viewHeight).toFloat())
            .coerceAtLeast(0f))
        lastTouchX = currentX
        lastTouchY = currentY
    }

    private fun isTouchInside(event: MotionEvent, view: View): Boolean {
        val location = Rect()
        val parentLocation = Rect()
        getGlobalVisibleRect(parentLocation)
        view.getGlobalVisibleRect(location)
        // Moves the cover's screen rectangle into this view's own coordinates so it can be
        // compared with event.x and event.y.
        location.offset(-parentLocation.left, -parentLocation.top)
        return location.contains(event.x.toInt(), event.y.toInt())
    }

    private fun isRecentTap(): Boolean {
        return System.currentTimeMillis() - touchDownTime < clickThresholdMs

    }


}
