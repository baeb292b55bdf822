/*
 * A ViewPager that reports no interception instead of crashing when the base touch handling throws
 * IllegalArgumentException. It also keeps findViewById results per id in a lazily created map,
 * which clearViewCache empties.
 */
package com.belraren.voice.usercenter.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

class ImageShowViewPager(context: Context, attributeSet: AttributeSet) : ViewPager(
    context,
    attributeSet
) {
    private var cachedViews: HashMap<Int, View>? = null

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        var b = false
        // If the base class throws IllegalArgumentException, the exception is swallowed and b
        // stays false, so the touch is left to the child views.
        try {
            b = super.onInterceptTouchEvent(event)

        } catch (ex: IllegalArgumentException) {

        }
        return b
    }

    open fun findCachedView(id: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        // A null result from findViewById is stored too, but a stored null reads back as null, so
        // that id is simply looked up again next time.
        var view = cachedViews!![id]
        if (view == null) {
            view = findViewById<View>(id)
            cachedViews!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        cachedViews?.clear()
    }
}
