/*
 * Swaps two stacked views: the outgoing view slides up out of place while the other slides in from
 * below, over 600 ms. Only the first two list entries are used. flipped records which view is
 * currently shown and toggles each time a swap ends. flip builds a fresh AnimatorSet every time,
 * and its listener resets both translations and sets visibility.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.zaldanex.allclass.lib_common.misc.setVisible
import java.util.concurrent.atomic.AtomicBoolean

class ViewSwapAnimator(private val views: List<View>) {

    private var animatorSet = AnimatorSet().apply {
        duration = 600
        interpolator = AccelerateDecelerateInterpolator()
    }

    private val flipped = AtomicBoolean(false)

    fun cancel() {
        views[0].clearAnimation()
        views[1].clearAnimation()
        animatorSet.cancel()
    }

    fun flip() {
        // Both views travel the first view's height. With a height of 200, the outgoing view moves
        // from 0 to -200 and the incoming view moves from 200 to 0.
        val distance = views[0].height.toFloat()

        // If a swap is still running, end() jumps it to its final state and fires its end
        // listener, which toggles flipped before the new direction is read.
        animatorSet.end()
        animatorSet = AnimatorSet().apply {
            duration = 600
            interpolator = AccelerateDecelerateInterpolator()
        }

        // When flipped is false, views[1] leaves and views[0] enters; the next flip reverses this.
        val startView = if (flipped.get()) views[0] else views[1]
        val endView = if (flipped.get()) views[1] else views[0]

        animatorSet.run {
            playTogether(
                ObjectAnimator.ofFloat(startView, "translationY", 0f, -distance),
                ObjectAnimator.ofFloat(endView, "translationY", distance, 0f)
            )
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(p0: Animator?) {
                    setVisible(startView, false, true)
                    setVisible(endView, true)
                    // Zeroing translation leaves the hidden view at its resting place, ready for
                    // the next swap.
                    startView.translationY = 0f
                    endView.translationY = 0f
                    flipped.set(!flipped.get())
                }

                override fun onAnimationStart(p0: Animator?) {
                    setVisible(startView, true)
                    setVisible(endView, true)
                }
            })
            start()
        }
    }
}
