/*
 * Fades the view in while sliding it up from offsetPx below its resting place, over 400 ms with a
 * decelerating curve.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.anim.path

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation
import com.zaldanex.allclass.lib_common.misc.DensityUtils

class FadeSlideAnimation(animView: View) : ChainedAnimation(animView) {

    companion object {
        const val OFFSET = 10
    }

    private val offsetPx = DensityUtils.dp(OFFSET)

    init {
        duration = 400
        interpolator = DecelerateInterpolator()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        // Offset and opacity move together: at interpolatedTime 0 the view is offsetPx down and
        // transparent, at 0.5 it is half offset and half opaque, and at 1 it rests at 0 fully
        // opaque.
        view.translationY = offsetPx * (1 - interpolatedTime)
        view.alpha = interpolatedTime
    }
}
