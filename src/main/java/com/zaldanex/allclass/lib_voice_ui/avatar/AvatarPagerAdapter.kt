/*
 * Serves a fixed list of prebuilt views as ViewPager pages; each view is its own page key, so
 * instantiateItem and destroyItem just attach and detach it.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class AvatarPagerAdapter(private val pageViews: List<View>) : PagerAdapter() {

    /**
     * Returns null for an index outside the list, such as 3 on a three-view list.
     */
    fun getPageView(index: Int): View? {
        return if (index in pageViews.indices) pageViews[index] else null
    }

    override fun destroyItem(group: ViewGroup, i: Int, obj: Any) {
        group.removeView(pageViews[i])
    }

    override fun getCount(): Int {
        return pageViews.size
    }

    override fun instantiateItem(group: ViewGroup, i: Int): Any {
        group.addView(pageViews[i])
        return pageViews[i]
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getPageTitle(i: Int): CharSequence? {
        return ""
    }
}
