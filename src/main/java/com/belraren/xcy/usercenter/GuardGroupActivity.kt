/*
 * Shows two pages of guard groups, joined groups and all members, in a tab strip whose titles
 * carry counts. An optional JSON extra picks the starting page. The titles begin at 0 and are
 * rewritten whenever one of the ViewModel's two lists delivers a totalCount.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.zaldanex.allclass.lib_basecore.c.FragmentTab
import com.zaldanex.allclass.lib_basecore.c.TabFragmentAdapter
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.PagerSlidingTabStrip
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.MyGuardGroupIntent

class GuardGroupActivity : BaseActivity() {

    private val viewModel: GuardGroupViewModel by lazy {
        ViewModelProvider(this).get(GuardGroupViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guard_group)
        showTitleBar(true)
        setTitle(R.string.guard_group_title)
        val jsonParam = intent.getStringExtra("intentJsonParam")
        // The parsed MyGuardGroupIntent, or null.
        val groupIntent = if (jsonParam != null) {
            // Any parsing failure, such as malformed JSON, falls back to null, so the screen opens
            // on the first page instead of crashing.
            try {
                Gson().fromJson<MyGuardGroupIntent>(jsonParam, IntentTypeToken().type)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        val tabList = arrayListOf(
            FragmentTab(
                getString(R.string.guard_group_has_joined, 0),
                GuardGroupFragment(GuardGroupType.JoinedGuardGroup)
            ),
            FragmentTab(
                getString(R.string.guard_group_all_members, 0),
                GuardGroupFragment(GuardGroupType.MyGuardGroupUser)
            )
        )
        findViewById<ViewPager>(R.id.guard_group_pager).apply {
            // A limit equal to the page count keeps every page's fragment alive while the user
            // switches tabs.
            offscreenPageLimit = tabList.size
            adapter = TabFragmentAdapter(supportFragmentManager, tabList)
        }
        findViewById<PagerSlidingTabStrip>(R.id.guard_group_tab).setViewPager(findViewById(R.id.guard_group_pager))
        // This is set after the strip is attached. A missing type gives page 0, and ViewPager
        // clamps a type outside 0..1 to the nearest page.
        findViewById<ViewPager>(R.id.guard_group_pager).currentItem = groupIntent?.type ?: 0
        viewModel.groupListOne.observe(this, {
            // Titles are changed in place on the shared tab list, so the strip must be told to
            // redraw them.
            tabList[0].title = getString(R.string.guard_group_has_joined, it.totalCount)
            findViewById<PagerSlidingTabStrip>(R.id.guard_group_tab).notifyDataSetChanged()
        })
        viewModel.groupListTwo.observe(this, {
            tabList[1].title = getString(R.string.guard_group_all_members, it.totalCount)
            findViewById<PagerSlidingTabStrip>(R.id.guard_group_tab).notifyDataSetChanged()
        })
    }
}
