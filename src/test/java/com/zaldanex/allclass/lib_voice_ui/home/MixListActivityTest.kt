package com.zaldanex.allclass.lib_voice_ui.home

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MixListActivityTest : AppTest() {
    /**
     * Route 4 opens the topic tabs (#50) on the topic it names, whose page lists that topic's live
     * rooms (#51); the sex filter reloads the page with the anchors of that sex only.
     */
    @Test
    fun topicTabsListTheTopicsRoomsAndTheSexFilterNarrowsThem() {
        AppUnderTest.login(backend.users().createUser("browser"))
        val page = AppUnderTest.launch(MixListActivity::class.java,
            Screens.route(Screens.host(), ActionCodes.actionCode4, mapOf("id" to 1, "title" to "Chat")))

        val tabs = page.findViewById<TabLayout>(R.id.tabLayout)
        AppUnderTest.await("the topics") { tabs.tabCount == 5 }
        assertEquals(0, page.findViewById<ViewPager>(R.id.tabViewpager).currentItem)
        fun rows(): List<Int> {
            // the first tab's page is the pager's first child
            val first = page.findViewById<ViewPager>(R.id.tabViewpager).getChildAt(0) ?: return emptyList()
            val list = Screens.find<RecyclerView>(first).firstOrNull() ?: return emptyList()
            return (0 until (list.adapter?.itemCount ?: 0)).map { list.adapter!!.getItemViewType(it) }
        }
        // the three seed rooms are all on "Chat", their anchors women
        AppUnderTest.await("the topic's rooms") { rows() == listOf(109, 1, 104, 104, 110) }

        page.findViewById<View>(R.id.ivFilter).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<RadioButton>(R.id.filter_male).isChecked = true
        AppUnderTest.await("only men") { rows() == listOf(110) }
        page.findViewById<View>(R.id.ivFilter).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<RadioButton>(R.id.filter_female).isChecked = true
        AppUnderTest.await("only women") { rows() == listOf(109, 1, 104, 104, 110) }
    }
}
