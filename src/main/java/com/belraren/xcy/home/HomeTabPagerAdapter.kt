/*
 * Creates one HomeTabFragment per HomeTabEntity for a FragmentPagerAdapter, passes each tab's url
 * as JSON arguments and attaches the shared listener. The fragment last made primary is kept in
 * currentFragment, and findTabIndexById maps a tab id to its pager position.
 */
package com.belraren.xcy.home

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.gson.Gson
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_common.beans.HomeTabEntity
import com.zaldanex.allclass.lib_voice_ui.home.HomeTabFragment
import com.zaldanex.allclass.lib_voice_ui.home.HomeVoiceListener
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixPageEntity

/**
 * 首页选项卡适配器
 */
class HomeTabPagerAdapter(var tabs: List<HomeTabEntity>,
                          fragmentManager: FragmentManager, homeTabCallback: HomeVoiceListener,
                          behavior: Int = 1) : FragmentPagerAdapter(fragmentManager, behavior) {

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getItem(position: Int): Fragment {
        val tab = tabs[position]
        // The fragment is built through its declared no-arg constructor, which is made accessible
        // first. The url is wrapped in MixPageEntity and serialized with Gson under the
        // "intentJsonParam" key.
        val declaredConstructor = HomeTabFragment::class.java.getDeclaredConstructor()
        declaredConstructor.isAccessible = true
        return ((declaredConstructor.newInstance() as BaseFragment?)?.apply {
            arguments = Bundle().apply {
                //传递数据
                val gson = Gson()
                gson.toJson(MixPageEntity(tab.url)).also {
                    putString("intentJsonParam", it ?: gson.toJson(Any()))
                }
            }
        }?.let {
            (it as HomeTabFragment).slideListener = homeTabCallback
            it
        })!!
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs[position].title
    }

    var homeTabCallback: HomeVoiceListener? = homeTabCallback

    var currentFragment: Fragment? = null

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        currentFragment = obj as Fragment?
        super.setPrimaryItem(container, position, obj)
    }

    /**
     * Returns the first tab whose id matches, or -1 when none does or tabs is empty.
     */
    fun findTabIndexById(id: Int): Int {
        for (i in tabs.indices) {
            if (tabs[i].id == id) {
                return i
            }
        }
        return -1
    }
}
