package com.zaldanex.allclass.lib_baseimage.fresco

import com.facebook.fresco.animation.drawable.AnimatedDrawable2

/**
 * Fresco's animation listener with every callback optional, so a caller overrides only what it
 * needs (mostly onAnimationStop). ResizingImageListener sets it on the animated drawable.
 */
interface AnimationListener : com.facebook.fresco.animation.drawable.AnimationListener {

    override fun onAnimationStart(drawable: AnimatedDrawable2) {}

    override fun onAnimationStop(drawable: AnimatedDrawable2) {}

    override fun onAnimationReset(drawable: AnimatedDrawable2) {}

    override fun onAnimationRepeat(drawable: AnimatedDrawable2) {}

    override fun onAnimationFrame(drawable: AnimatedDrawable2, frameNumber: Int) {}
}
