/*
 * Scales an image view up and back once over 600 ms, with the pivot at its bottom centre, and
 * reports the end through the base callback.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.view.animation.CycleInterpolator
import android.view.animation.Transformation
import android.widget.ImageView

/**
 * 脉冲
 */
class PulseAnimation(animView:ImageView, playComplete:()->Unit={}):PlayCompleteAnimation(animView,playComplete)  {

    private var startScale=1f
    private var endScale=1.2f
    init {
        duration = 600
        // Half a cycle gives sin(π·t), which rises to 1 at mid-duration and falls back to 0, so
        // the scale goes 1 → 1.2 at 300 ms → 1.
        interpolator = CycleInterpolator(0.5f)
        // 设置变换中心
        animView.pivotX = animView.width / 2f
        animView.pivotY = animView.height / 1f
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        animView.scaleX = startScale + (endScale - startScale) * interpolatedTime
        animView.scaleY = startScale + (endScale - startScale) * interpolatedTime
    }
}
