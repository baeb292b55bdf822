/*
 * Shows an HTML-formatted message in a bubble with an arrow, centred horizontally over an anchor
 * view. show cancels pending work, then posts a runnable after delay. That runnable measures the
 * bubble, sets its left margin and the arrow's margin, fades it in, and posts a fade-out. Child
 * views are fetched through a lazily built id-to-view map.
 */
package com.zaldanex.allclass.lib_common.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zaldanex.allclass.lib_common.R

class ArrowBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.arror_bubble_view, this)
    }

    /**
     * These pending callbacks are kept so that hideImmediately can remove them from the handler.
     */
    private var showRunnable: Runnable?= null
    private var hideRunnable: Runnable?= null

    fun hideImmediately() {
        handler.removeCallbacks(showRunnable)
        handler.removeCallbacks(hideRunnable)
        alpha = 0f
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes any queued show or hide, so that they do not run after the view leaves the
        // window.
        hideImmediately()
    }

    fun show(anchor:View, msg:String, duration:Int= 5000, delay:Long= 500) {
        (findViewCached(R.id.tv_msg) as TextView).text = Html.fromHtml(msg)
        hideImmediately()
        // Clearing showRunnable makes each call build a new runnable that captures this call's
        // anchor and duration; hideRunnable is built once and reused.
        showRunnable = null
        if (null == showRunnable) {
            showRunnable = Runnable {
                // UNSPECIFIED specs let measuredWidth report the bubble's natural width, whatever
                // the parent allows.
                measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val contentW = measuredWidth
                val rect: Rect = Rect()
                anchor.getGlobalVisibleRect(rect)

                // Center the bubble over the anchor, then point the arrow at the anchor's center
                val l = (rect.left + rect.width() / 2 - contentW / 2).coerceAtLeast(15)
                // The cast requires the bubble's parent to be a ConstraintLayout.
                val clp = layoutParams as ConstraintLayout.LayoutParams
                clp.leftMargin = l
                layoutParams = clp
                invalidate()
                (this.findViewCached(R.id.triang) as ImageView).apply {
                    val triangParams = layoutParams as RelativeLayout.LayoutParams
                    // The arrow's margin is measured from the bubble's left edge, so l is
                    // subtracted. Example: the anchor's left is 100 and its width 80, so its
                    // centre is 140; with contentW 200, l is 40; with an arrow 20 wide, the margin
                    // is 90, and the arrow's centre lands at 40+90+10 = 140. When l is clamped to
                    // 15, this margin still follows the anchor.
                    triangParams.leftMargin = rect.left + rect.width() / 2 - this.width / 2 - l
                    layoutParams = triangParams
                    invalidate()
                }
                val alphaAnimation = ObjectAnimator.ofFloat(
                    this@ArrowBubbleView, "alpha", 0f, 1f
                )
                alphaAnimation.duration = 500
                alphaAnimation.start()

                if(null == hideRunnable) {
                    hideRunnable = Runnable {
                        val alphaAnimation = ObjectAnimator.ofFloat(
                            this@ArrowBubbleView, "alpha", 1f, 0f
                        )
                        alphaAnimation.duration = 500
                        alphaAnimation.start()
                    }
                }
                // The extra 500 ms covers the fade-in. With the defaults, the fade-out starts 500
                // + 5500 = 6000 ms after show is called.
                handler.postDelayed(hideRunnable, duration.toLong() + 500)
            }
        }
        handler.postDelayed(showRunnable, delay)
    }


    /**
     * Caches looked-up child views by id.
     */
    private var cachedViews: HashMap<Int, View> ?= null
    /**
     * The first request for an id runs findViewById and stores the result; later requests return
     * the stored view without searching the tree.
     */
    fun findViewCached(id: Int) : View? {
        val cache = cachedViews ?: HashMap<Int, View>().also { cachedViews = it }
        return cache.get(id) ?: kotlin.run {
            findViewById<View>(id).also {
                cache.put(id, it)
            }
        }
    }

    /**
     * Stored references stay in the map until this is called, even if children are replaced.
     */
    fun clearViewCache() = cachedViews?.clear()
}
