/*
 * Fades a view's alpha from fromAlpha to toAlpha over 1.2 seconds and reports the end through the
 * base-class callback.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation

/**
 * 渐显
 */
class FadeInAnimation(animView:View, private val fromAlpha:Float=0f, private val toAlpha:Float=1f, playComplete:()->Unit):PlayCompleteAnimation(animView,playComplete)  {

    init {
        duration = 1200L
        interpolator = DecelerateInterpolator(2f)
    }
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // The interpolatedTime value already includes the deceleration, so with the defaults an
        // interpolatedTime of 0.5 sets alpha to 0.5.
        animView.alpha=fromAlpha+(toAlpha-fromAlpha)*interpolatedTime
    }
}
