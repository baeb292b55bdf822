/*
 * Checks Main after the splash: its bottom bar switches among the four home tabs, and its pop-ups
 * come one at a time from ActionParser's queue. The test seeds a server app update, then sees the
 * youth-mode mention shown while the update (1006) waits queued. It cycles through the tabs and
 * closes the mention, which brings up the update and leaves only the home ad (1009) queued.
 * tearDown removes the seeded update.
 */
package com.belraren.xcy.home

import android.view.View
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.SplashActivity
import com.belraren.xcy.UpdateAlertDialog
import com.belraren.xcy.home.view.enmHomeTab
import com.belraren.xcy.member
import com.belraren.xcy.route.ActionParser
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_voice_ui.youth.YouthMentionDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.UserApi

/** A9: Main (route 9) after the start: the bottom bar's four tabs and the pop-up queue. */
class MainActivityTest : AppTest() {
    @After
    fun tearDown() {
        // Runs after every test, even a failed one, so the seeded update does not stay set on the
        // backend.
        backend.userApi().setAppUpdate(null)
    }

    /**
     * Finds the visible fragment whose tag is an enmHomeTab name; singleOrNull yields null when
     * none or more than one match, so the await keeps waiting instead of choosing one.
     */
    private fun MainActivity.shownTab(): String? =
        supportFragmentManager.fragments.singleOrNull { it.tag in enmHomeTab.values().map { t -> t.name } && it.isVisible }?.tag

    @Test
    fun mainShowsItsTabsAndItsPopUpsOneAtATime() {
        backend.userApi().setAppUpdate(
            UserApi.AppUpdate(7, 112, 2, "1.1.2", "Faster rooms", backend.httpUrl() + "/files/app/xcy_1.1.2.apk")
        )
        AppUnderTest.login(backend.member("Main user"))
        AppUnderTest.launch(SplashActivity::class.java).findViewById<View>(R.id.ll_timer).performClick()
        val main = AppRun.goTo(MainActivity::class.java)

        // The youth-mode mention shows first; the server's update (1006) waits in the queue.
        val dialogs = main.supportFragmentManager
        // Both pop-ups are looked up under the same tag "javaClass", so the type check tells which
        // one is showing.
        assertTrue(dialogs.findFragmentByTag("javaClass") is YouthMentionDialog)
        // The update is queued only after its request returns, hence the wait.
        AppUnderTest.await("update queued") {
            ActionParser.instance.mainPagePopDialogQueue.any { it.id == ActionCodes.actionCode1006 }
        }

        assertEquals(enmHomeTab.enmTabHome.name, main.shownTab())
        // The loop ends on the home button, so the home tab is shown again before the pop-up
        // checks; each switch is awaited.
        for ((button, tab) in listOf(
            R.id.rl_bottom_mysterybox to enmHomeTab.enmTabMysteryBox,
            R.id.rl_bottom_msg to enmHomeTab.enmTabMsg,
            R.id.rl_bottom_mine to enmHomeTab.enmTabMine,
            R.id.rl_bottom_home to enmHomeTab.enmTabHome
        )) {
            main.findViewById<View>(button).performClick()
            AppUnderTest.await(tab.name) { main.shownTab() == tab.name }
        }

        // Closing the mention brings the update prompt; the server's home ad (1009, from the home tab) waits its turn.
        (dialogs.findFragmentByTag("javaClass") as YouthMentionDialog).requireView()
            .findViewById<View>(R.id.tvYouthToIgnore).performClick()
        // Closing the mention lets the queue show its next entry, the update.
        AppUnderTest.await("update prompt") { dialogs.findFragmentByTag("javaClass") is UpdateAlertDialog }
        assertEquals(listOf(ActionCodes.actionCode1009), ActionParser.instance.mainPagePopDialogQueue.map { it.id })
    }
}
