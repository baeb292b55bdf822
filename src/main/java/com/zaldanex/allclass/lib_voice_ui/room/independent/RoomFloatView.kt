/*
 * A draggable floating panel built from an inflated layout with an avatar, a sound icon and a
 * close icon. It moves with the finger by raw screen deltas, and on release it either sends a
 * quick tap to the child that was hit or animates to the nearer side edge. Only clampPosition
 * writes lastX/lastY, and restorePosition reads them on attach, falling back to the right edge at
 * mid-height. The avatar spins while attached, and both animations stop on detach. Move and up
 * handling depend on ACTION_DOWN first setting lastRawX/lastRawY and lastDownTime.
 */
package com.zaldanex.allclass.lib_voice_ui.room.independent

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.animation.PositionAnimation
import com.zaldanex.allclass.lib_voice_ui.room.component.animation.SpinAnimation

/**
 * 房间浮窗
 */
class RoomFloatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val moveEdgeAnim by lazy { PositionAnimation(this) }
    private val rotationAnim by lazy { SpinAnimation(findViewById<SimpleDraweeView>(R.id.room_float_avatar)) }
    private val edgeMargin = DensityUtils.dpToPx(5f)
    private val floatWidth = DensityUtils.dpToPx(127)
    private val floatHeight = DensityUtils.dpToPx(36)
    /**
     * A negative value means no saved position, which restorePosition replaces with its default.
     */
    private var lastX = -1f
    private var lastY = -1f
    private var lastDownTime = 0L
    private var lastRawX = 0f
    private var lastRawY = 0f

    private var onAvatarTapListener: (() -> Unit)? = null
    private var onCloseTapListener: (() -> Unit)? = null
    private var onSoundTapListener: (() -> Unit)? = null

    init {
        inflate(context, R.layout.layout_room_float, this)
        isClickable = true
    }

    /**
     * Each call also resets the sound icon to its open drawable.
     */
    fun setAvatar(avatarUrl: String?) {
        findViewById<ImageView>(R.id.room_float_sound)
            .setImageResource(R.drawable.ic_room_float_sound_open)
        findViewById<SimpleDraweeView>(R.id.room_float_avatar)
            .setImageURI(avatarUrl)
        ImageHelper.loadResource(
            findViewById<SimpleDraweeView>(R.id.room_radio_note),
            R.drawable.ic_radio_spectrum
        )
    }

    fun restorePosition() {
        x = if (lastX < 0) {
            // With a parent 1080 wide, floatWidth 381 and edgeMargin 15, the default x is 684, so
            // the panel sits against the right edge.
            val freeWidth = parentWidth - floatWidth - edgeMargin
            freeWidth.toFloat()
        } else {
            lastX
        }
        y = if (lastY < 0) {
            val freeHeight = (parentHeight - floatHeight) / 2f
            freeHeight
        } else {
            lastY
        }
    }

    fun clampPosition() {
        // An unmeasured or detached parent reports 0 here, and clamping against it would save
        // negative bounds.
        if (parentWidth <= 0 || parentHeight <= 0) {
            return
        }
        lastX = x.coerceAtLeast(edgeMargin).coerceAtMost(parentWidth - floatWidth - edgeMargin)
        lastY = y.coerceAtLeast(edgeMargin).coerceAtMost(parentHeight - floatHeight - edgeMargin)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        rotationAnim.spin()
        restorePosition()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        moveEdgeAnim.stop()
        rotationAnim.stopSpin()
    }

    /**
     * Returning true for every event keeps this view as the gesture's target, so it still gets
     * MOVE and UP; other actions, such as CANCEL, do nothing.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> onActionDown(it)
                MotionEvent.ACTION_UP -> onActionUp(it)
                MotionEvent.ACTION_MOVE -> onDrag(it)
            }
        }
        return true
    }

    fun setOnAvatarTapListener(listener: () -> Unit) {
        this.onAvatarTapListener = listener
    }

    fun setOnCloseTapListener(listener: () -> Unit) {
        this.onCloseTapListener = listener
    }

    fun setOnSoundTapListener(listener: () -> Unit) {
        this.onSoundTapListener = listener
    }

    private fun onDrag(event: MotionEvent) {
        val rawX = event.rawX
        val rawY = event.rawY
        // For example, x = 100, lastRawX = 500 and rawX = 530 give x = 130. While dragging, the
        // limits are the parent's full bounds without edgeMargin; the margin applies only when
        // snapping on release.
        this.x = (x + rawX - lastRawX).coerceAtMost((parentWidth - floatWidth).toFloat())
            .coerceAtLeast(0f)
        this.y = (y + rawY - lastRawY).coerceAtMost((parentHeight - floatHeight).toFloat())
            .coerceAtLeast(0f)
        lastRawX = rawX
        lastRawY = rawY
    }

    private fun onActionDown(event: MotionEvent) {
        lastDownTime = System.currentTimeMillis()
        lastRawX = event.rawX
        lastRawY = event.rawY
        // Stops a running snap so the animation does not fight the new drag.
        moveEdgeAnim.stop()
    }

    private fun onActionUp(event: MotionEvent) {
        // A tap is judged only by press time (under 150 ms), so a fast drag counts as a tap and
        // does not snap.
        val isTap = isQuickTap()
        if (isTap) {
            handleTap(event)
            return
        }
        // parentWidth / 2 is integer division. With width 1080, x = 600 snaps right and x = 300
        // snaps left to edgeMargin.
        val targetX = if (x >= parentWidth / 2) {
            val freeWidth = parentWidth - floatWidth - edgeMargin
            freeWidth.toFloat()
        } else {
            edgeMargin
        }
        val targetY = y.coerceAtLeast(edgeMargin).coerceAtMost(
            (parentHeight - floatHeight - edgeMargin).toFloat()
        )
        moveEdgeAnim.moveTo(targetX, targetY)
    }

    private fun isQuickTap(): Boolean {
        val duration = System.currentTimeMillis() - lastDownTime
        return duration < tapTimeout
    }

    private fun handleTap(event: MotionEvent) {
        // Hit tests run in the order avatar, sound, close, and the first match wins, so at most
        // one listener fires.
        val avatarView: SimpleDraweeView = findViewById(R.id.room_float_avatar)
        if (isTouchInside(event, avatarView)) {
            onAvatarTapListener?.invoke()
            return
        }

        val soundView: ImageView = findViewById(R.id.room_float_sound)
        if (isTouchInside(event, soundView)) {
            onSoundTapListener?.invoke()
            return
        }

        val closeView: ImageView = findViewById(R.id.room_float_close)
        if (isTouchInside(event, closeView)) {
            onCloseTapListener?.invoke()
        }
    }

    private val tapTimeout = 150L

    /**
     * Returns 0 when the parent is missing or not a ViewGroup.
     */
    private val parentHeight: Int get() = (parent as? ViewGroup)?.height ?: 0
    private val parentWidth: Int get() = (parent as? ViewGroup)?.width ?: 0

    private fun isTouchInside(event: MotionEvent, view: View): Boolean {
        val viewRect = Rect()
        val parentRect = Rect()
        this.getGlobalVisibleRect(parentRect)
        view.getGlobalVisibleRect(viewRect)
        // Shifts the child's global visible rect into this view's local coordinates to match
        // event.x/event.y.
        viewRect.offset(-parentRect.left, -parentRect.top)
        return viewRect.contains(event.x.toInt(), event.y.toInt())
    }
}
