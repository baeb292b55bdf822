/*
 * Builds one MixListFragment page per MixTab for a fragment pager, so the order of mixTabs sets
 * page positions, titles and the lookup in indexOfTabId. Each page gets the tab's api and id
 * packed into a MixPageEntity, which Gson turns into JSON and stores in the fragment's arguments
 * under "intentJsonParam".
 */
package com.zaldanex.allclass.lib_voice_ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.gson.Gson
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixPageEntity
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixTab

class MixPagerAdapter(
    var mixTabs: List<MixTab>,
    fm: FragmentManager,
    behavior: Int = FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) : FragmentPagerAdapter(fm, behavior) {

    override fun getCount(): Int {
        return mixTabs.size
    }

    /**
     * The fragment is made through its declared no-argument constructor by reflection, and
     * hasSexFilter is set to true for every tab.
     */
    override fun getItem(position: Int): Fragment {
        val mixTab = mixTabs[position]
        val intentParam = MixPageEntity()
        intentParam.api_url = mixTab.api
        intentParam.api_param = mixTab.id
        intentParam.hasSexFilter = true
        val targetFragment =
            MixListFragment::class.java.getDeclaredConstructor().apply {
                isAccessible = true
            }.newInstance()
        val bundle = Bundle()
        val gson = Gson()
        val param = gson.toJson(intentParam) ?: gson.toJson(Any())
        bundle.putString("intentJsonParam", param)
        targetFragment.arguments = bundle
        return targetFragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mixTabs[position].title
    }

    /**
     * Returns the first position whose tab id matches, or 0 when none matches or the list is
     * empty; for tab ids [3, 7], the id 7 gives 1 and the id 9 gives 0.
     */
    fun indexOfTabId(recommendTabId: Int): Int {
        for (i in 0 until mixTabs.size) {
            if (mixTabs[i].id == recommendTabId) {
                return i
            }
        }
        return 0
    }

}
