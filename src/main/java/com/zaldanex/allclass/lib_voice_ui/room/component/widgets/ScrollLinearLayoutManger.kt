/*
 * Runs a LinearLayoutManager's smooth scrolls at an adjustable pace given as milliseconds per
 * pixel. Each preset multiplies by the context's density, and calculateSpeedPerPixel divides by
 * the scroller's density. When the two densities match, a scroll costs 0.03 or 0.3 ms per pixel on
 * any screen. The init block selects the 0.3 preset, so a 1000px scroll lasts roughly 300ms.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.widgets

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ScrollLinearLayoutManger(private val context: Context) : LinearLayoutManager(context) {


    /**
     * The starting value is overwritten at once by the init block.
     */
    private var scrollSpeed = 0.03f
        set(value) {
            field = value
        }

    init {
        useLargeScrollSpeed()
    }

    fun useSmallScrollSpeed() {
        scrollSpeed = 0.03f * context.resources.displayMetrics.density
    }

    fun useLargeScrollSpeed() {
        scrollSpeed = 0.3f * context.resources.displayMetrics.density
    }

    /**
     * A new scroller is built on each call, so a preset switch takes effect on the next smooth
     * scroll.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                //返回滑动一个pixel需要多少毫秒
                return scrollSpeed / displayMetrics.density
            }

            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                // Direction comes from the layout manager, so orientation and reverse layout are
                // respected.
                return this@ScrollLinearLayoutManger.computeScrollVectorForPosition(targetPosition)
            }

        }

        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
