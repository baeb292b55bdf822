/*
 * Jitters a view diagonally by up to 5 px, reversing every 40 ms with infinite repeats, so it ends
 * only when it is cancelled or cleared.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.view.View
import android.view.animation.Transformation

/**
 * 抖动
 */
class ShakeAnimation(animView:View, playComplete:()->Unit={}):PlayCompleteAnimation(animView, playComplete) {

    init {
        duration = 40
        repeatMode = REVERSE
        repeatCount = -1
    }
    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        animView.translationX = interpolatedTime * 5
        animView.translationY = interpolatedTime * 5
    }
}
