/*
 * Shows a fixed list of prebuilt UserManageView pages in a ViewPager, titled by each view's title.
 * The views themselves serve as page keys, so isViewFromObject is an identity check.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class UserManagePagerAdapter(private val dataSource: List<UserManageView>) : PagerAdapter() {
    fun getViewAt(pos: Int) : UserManageView? {
        // Returns null instead of throwing when the position is out of range.
        return if (pos < 0 || pos >= dataSource.size) null else dataSource[pos]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(dataSource[position])
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return dataSource[position].title
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(dataSource[position])
        return dataSource[position]
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
