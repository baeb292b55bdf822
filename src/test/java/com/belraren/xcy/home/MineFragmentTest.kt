/*
 * Checks the mine tab of Main for a member who has one follower, reached through the splash and
 * the bottom bar. It waits for the server's menu rows, then checks their titles in order along
 * with the nickname, the fan count, and the task and VIP titles. Finally it taps the last menu row
 * and the VIP area and checks the class of the screen each tap starts.
 */
package com.belraren.xcy.home

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.SplashActivity
import com.belraren.xcy.home.view.MineListButtonView
import com.belraren.xcy.home.view.MineRelationBtnView
import com.belraren.xcy.member
import com.belraren.xcy.usercenter.SettingActivity
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** H6: the mine tab shows the user's centre (#29): profile, counts, the server's rows, VIP and task rows. */
class MineFragmentTest : AppTest() {
    @Test
    fun mineTabShowsTheCentreAndItsRowsRoute() {
        val me = backend.member("Mine owner")
        val fan = backend.member("A fan")
        // The fan follows the owner, so the owner's fan count reads "1".
        backend.relations().follow(fan.pfid, me.pfid)
        AppUnderTest.login(me)
        AppUnderTest.launch(SplashActivity::class.java).findViewById<View>(R.id.ll_timer).performClick()
        val main = AppRun.goTo(MainActivity::class.java)
        main.findViewById<View>(R.id.rl_bottom_mine).performClick()

        // `?.` and `?: 0` cover the tab's layout not being in place yet; more than one child means
        // the server's rows have been added.
        AppUnderTest.await("centre rows") { (main.findViewById<LinearLayout>(R.id.menuList)?.childCount ?: 0) > 1 }
        val rows = main.findViewById<LinearLayout>(R.id.menuList)
        assertEquals(
            listOf("Recharge", "My avatars", "Mystery boxes", "Guard group", "Youth mode", "Settings"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
        )
        assertEquals("Mine owner", main.findViewById<TextView>(R.id.tvUserNic).text.toString())
        assertEquals("1", main.findViewById<MineRelationBtnView>(R.id.fans).findViewById<TextView>(R.id.tv_num).text.toString())
        assertEquals("Daily tasks", main.findViewById<TextView>(R.id.tv_task_title).text.toString())
        assertEquals("VIP", main.findViewById<TextView>(R.id.tv_vip_title).text.toString())

        // A server row routes its action (Settings, 18); the VIP row its page (web, 1).
        (rows.getChildAt(rows.childCount - 1) as MineListButtonView).findViewById<View>(R.id.itemView).performClick()
        assertEquals(SettingActivity::class.java.name, AppRun.nextScreen().component?.className)
        // The VIP area, tapped after the Settings row, should open WebActivity.
        main.findViewById<View>(R.id.vip_place).performClick()
        assertEquals(WebActivity::class.java.name, AppRun.nextScreen().component?.className)
    }
}
