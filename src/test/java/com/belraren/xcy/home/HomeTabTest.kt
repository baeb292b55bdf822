package com.belraren.xcy.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.google.android.material.tabs.TabLayout
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_voice_ui.LiveRoomActivity
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTabTest : AppTest() {
    /**
     * Route 9 opens the main page on its home tab: the tabs of the config's home_tab, the hot
     * tab's blocks (#51) by type, and a tap on a room block opens that room (route 2).
     */
    @Test
    fun homeTabListsTheBlocksAndARoomBlockOpensTheRoom() {
        val main = AppRun.home(backend.users().createUser("listener"))

        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Hot", "New"), (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_tab_name).text.toString()
        })
        val pager = main.findViewById<ViewPager>(R.id.tabViewpager)
        val hot = (pager.adapter as HomeTabPagerAdapter).currentFragment!!.requireView()
        val list = Screens.find<RecyclerView>(hot).first()
        // hot: the most popular room big (109), the topics (108), the other two rooms (104), the end (110)
        AppUnderTest.await("the hot blocks") { list.adapter?.itemCount ?: 0 > 0 }
        // (each title bar is a row of type 1)
        assertEquals(listOf(109, 1, 108, 1, 104, 104, 110),
            (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) })

        val roomBlock = Screens.all(list).first { it.id == R.id.voice_rl_root }
        roomBlock.performClick()
        val opened = AppUnderTest.lastStarted()!!
        assertEquals(LiveRoomActivity::class.java.name, opened.component!!.className)
        val room = opened.getSerializableExtra("key_room_anchor_info") as RoomAnchorInfo
        assertEquals(backend.rooms().live()[0].liveId, room.roomInfo!!.liveId)
    }
}
