/*
 * A ViewPager that swallows an IllegalArgumentException from its touch interception and returns
 * false, so the touch is not intercepted and stays with the child.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ImageShowViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
        }
        return false
    }
}
