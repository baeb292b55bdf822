/*
 * Plays animated gift images one after another in a 60dp child image, and only for URLs enqueued
 * under the view's current tag. enqueue claims the tag if none is set, queues the URL and calls
 * playNext when nothing is animating. playNext loads one URL to play once, and its stop or failure
 * callback hides the image and calls playNext again, so the queue drains as a chain. Changing the
 * tag, calling reset or detaching empties the queue and clears the tag.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_baseimage.fresco.AnimationListener
import com.zaldanex.allclass.lib_baseimage.fresco.ResizingImageListener
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean

class GiftFallAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {


    /*动画视图*/
    private val imageView = SimpleDraweeView(context)

    /*降落时动画队列*/
    private val pendingQueue = LinkedBlockingQueue<String>()
    /**
     * True from the start of a load in playNext until its stop or failure callback; enqueue reads
     * it so that only one playNext chain runs.
     */
    private val animating = AtomicBoolean(false)

    /**
     * Empty means unclaimed, and the next enqueue adopts its tag.
     */
    private var currentTag = ""

    init {
        addView(imageView, LayoutParams(DensityUtils.dp2px(60), DensityUtils.dp2px(60)))
        imageView.setVisible(false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset()
    }


    private fun playNext() {
        val next = pendingQueue.poll()
        if (next != null) {
            animating.compareAndSet(false, true)
            imageView.setVisible(true)
            ImageHelper.loadUrlWithOptions(imageView, next, ImageOptions.Builder()
                .setResizingListener(object : ResizingImageListener(object : AnimationListener{
                    override fun onAnimationStop(drawable: AnimatedDrawable2) {
                        animating.compareAndSet(true, false)
                        imageView.setVisible(false)
                        // With queue [a, b], a ends and b is polled and plays; when b ends, poll
                        // returns null and the chain stops.
                        playNext()
                    }
                }){
                    override fun onFailure(id: String?, throwable: Throwable?) {
                        super.onFailure(id, throwable)
                        animating.compareAndSet(true, false)
                        imageView.setVisible(false)
                        // A failure advances the queue the same way, so one bad URL is skipped.
                        playNext()
                    }
                }.apply {
                    // A single loop lets the animation end, which fires onAnimationStop.
                    this.setLoopCount(1)
                })
                .build())
        }
    }

    fun setCurrentTag(tag: String) {
        if (tag != currentTag) {
            reset()
        }
        currentTag = tag
    }

    fun reset() {
        currentTag = ""
        animating.set(false)
        imageView.setVisible(false)
        pendingQueue.clear()
    }

    fun enqueue(tag: String, url: String) {
        if (currentTag.isEmpty()) {
            currentTag = tag
        }
        // Any other tag is dropped until setCurrentTag or reset changes the current one.
        if (currentTag != tag) {
            return
        }
        if (url.isNotEmpty()) {
            pendingQueue.offer(url)
            if (!animating.get()) {
                playNext()
            }
        }
    }

}
