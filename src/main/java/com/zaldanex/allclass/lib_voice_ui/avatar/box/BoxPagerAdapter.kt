/*
 * Supplies one BoxListFragment per tab, serializing each tab bean to JSON as the fragment's
 * argument. Fragments are cached by tab type, so tabs that share a type share a fragment.
 * getItemId keys pages by the fragment's current type. updateTabs only decides whether
 * getItemPosition should report every page as gone; it leaves tabs unchanged, so the new list must
 * be assigned separately before the refresh.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.gson.Gson
import com.zaldanex.allclass.lib_voice_ui.beans.BoxTabBean
import com.zaldanex.allclass.lib_voice_ui.home.HomeVoiceListener

class BoxPagerAdapter(
        var tabs: List<BoxTabBean>,
        fm: FragmentManager,
        private val host: HomeVoiceListener?,
        behavior: Int = BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) : FragmentPagerAdapter(fm, behavior) {

    private val fragmentCache = HashMap<Int, Fragment>()
    
    private var dataChanged = false
    
    init {
        fragmentCache.clear()
    }
    
    override fun getCount(): Int {
        return tabs.size
    }

    override fun getItem(position: Int): Fragment {
        val bean = tabs[position]
        // A cached fragment is returned even if its tab bean has changed since it was built.
        return fragmentCache[bean.type] ?: run {
            val gson = Gson()
            val json = gson.toJson(bean) ?: gson.toJson(Any())
            val fragment = BoxListFragment.newInstance(json)
            fragment.updateDefaultType(bean.type)
            fragmentCache[bean.type] = fragment
            fragment
        }
    }
    
    override fun getItemId(position: Int): Long {
        (getItem(position) as? BoxListFragment)?.currentType?.let {
            if (it >= 0){
                return it.toLong()
            }
        }
        return super.getItemId(position)
    }
    
    override fun getItemPosition(any: Any): Int {
        if (dataChanged) {
            return POSITION_NONE
        }
        return super.getItemPosition(any)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabs[position].title
    }

    fun findPositionByType(type: Int): Int {
        val index = tabs.indexOfFirst { it.type == type }
        return index
    }

    fun updateTabs(newTabs: List<BoxTabBean>) {
        // A size change, or any type without a cached fragment, marks the data as changed; the
        // flag stays set until the next call.
        dataChanged = false
        if (tabs.size != newTabs.size) {
            this.dataChanged = true
            return
        }
        newTabs.forEach {
            if (fragmentCache[it.type] == null) {
                this.dataChanged = true
            }
        }
    }
}
