/*
 * Slides a view between its resting place and one view-height below it, to show or hide it.
 * startSlide records the direction and the view's current height, restarts this animation on the
 * view, and attaches a listener. The listener makes the view visible at the start and applies the
 * final visibility at the end. resetPosition cancels the animation and snaps the view back to
 * zero.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.animation

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation
import com.zaldanex.allclass.lib_common.misc.setVisible

class SlideAnimation(private val view: View) : Animation() {

    private var startY = 0f
    private var endY = 0f
    private var height = 0
    private var showing = true

    init {
        duration = 200
        interpolator = AccelerateDecelerateInterpolator()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        // Endpoints are captured on the first frame. A hide starts from wherever the view
        // currently sits, while a show always starts a full height below.
        if (interpolatedTime == 0f) {
            startY = if (showing) {
                height.toFloat()
            } else {
                view.translationY
            }
            endY = if (showing) {
                0f
            } else {
                height.toFloat()
            }
        }
        // Example: hiding a 300 px view from 0 gives translationY 150 at interpolatedTime 0.5 and
        // 300 at the end.
        view.translationY = startY + (endY - startY) * interpolatedTime
    }

    fun startSlide(show: Boolean) {
        this.showing = show
        this.height = view.height
        view.clearAnimation()
        view.startAnimation(this)
        setAnimationListener(object : AnimationListener {
            override fun onAnimationEnd(p0: Animation?) {
                setVisible(view, show, true)
            }

            override fun onAnimationStart(p0: Animation?) {
                setVisible(view, true)
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
    }

    fun resetPosition() {
        view.clearAnimation()
        view.translationY = 0f
    }
}
