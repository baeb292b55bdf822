/*
 * Feeds a fixed list of page views to a ViewPager and builds tab headers from a parallel list of
 * titles. instantiateItem attaches a page's view and returns that view as its key, and destroyItem
 * detaches it again. Any title lookup needs a title at that position.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R

/**
 *    desc   : 标签页适配器
 */
class TabPagerAdapter(private val views: List<View>, private val titles: List<String> = arrayListOf()) : PagerAdapter() {

    /**
     * Positions outside the list yield null instead of throwing.
     */
    fun getView(position: Int): View? {
        if(position >= 0 && position < views.size){
            return views[position]
        }
        return null
    }

    /**
     * 根据tag值，获取特定View
     */
    fun findViewByTag(position: Int): View? {
        // Only Int tags are compared, and the first view whose tag equals the position wins.
        views.forEach {
            val tag = it.tag
            if(tag is Int){
                if(tag == position){
                    return it
                }
            }
        }
        return null
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(views[position])
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    /**
     * Identity works because instantiateItem returns the page view itself as the key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * Create tab view
     *
     * @param position The position
     * @param selected Whether the new flag is shown
     * @return The new tab item view
     */
    fun createTabView(context: Context?, position: Int, selected: Boolean): View? {
        val title: String = titles[position]
        val view = LayoutInflater.from(context).inflate(R.layout.layout_tab_item, null)
        val tvTab = view.findViewById<TextView>(R.id.tv_tab_name)
        tvTab.text = title
        val ivNewFlag = view.findViewById<View>(R.id.iv_new_flag)
        ivNewFlag.setVisible(selected, true)
        return view
    }

    /**
     * 根据标题长度获取tabView宽度
     */
    fun getTabWidth(context: Context, position: Int): Int {
        // A four-character title gives 4 * 15 + 10 = 70 dp, which is then converted to pixels.
        return DensityUtils.dp2px(context, titles[position].length * 15 + 10F)
    }
}
