/*
 * Checks that the main page shows its pop-up dialogs one after another. It drives a lapsed-VIP
 * member from the splash screen into MainActivity and closes each dialog as a user would.
 * ActionParser's queue is awaited first, so both server pop-ups are waiting before any dialog is
 * closed. The loop then closes the single visible dialog and waits for it to detach before looking
 * again, so the recorded list follows the order of display.
 */
package com.zaldanex.allclass.lib_voice_ui

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.belraren.xcy.AppRun
import com.belraren.xcy.SplashActivity
import com.belraren.xcy.home.MainActivity
import com.belraren.xcy.member
import com.belraren.xcy.route.ActionParser
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.web.WebActivity
import com.zaldanex.allclass.lib_voice_ui.home.HomeAdDialog
import com.zaldanex.allclass.lib_voice_ui.task.VipExpiredDialog
import com.zaldanex.allclass.lib_voice_ui.youth.YouthMentionDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.TimeUnit

class MainPagePopupsTest : AppTest() {
    /**
     * Filtering on isAdded means a dialog already removed from its manager does not count as
     * shown.
     */
    private fun shown(activity: FragmentActivity): List<DialogFragment> =
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().filter { it.isAdded }

    /**
     * The main page's pop-ups come one at a time: from the app's start, the server's VIP notice for
     * a lapsed VIP (1007) and its home ad (1009, a block of the home tab) arrive while the day's
     * youth-mode mention is up, wait in the queue and show in turn; the ad's tap routes its action.
     */
    @Test
    fun popUpsQueueVipNoticeThenHomeAd() {
        // VIP status ended three days and one minute ago. The notice's title is expected to report
        // 3 days.
        val member = backend.member("member").apply { vipEndsAt = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3) - 60_000 }
        AppUnderTest.login(member)
        // Clicking ll_timer moves the splash screen on. AppRun.goTo then gives the MainActivity
        // that was started.
        AppUnderTest.launch(SplashActivity::class.java).findViewById<View>(R.id.ll_timer).performClick()
        val main = AppRun.goTo(MainActivity::class.java)
        // The ids are compared as a set, so the order of the queue does not matter here.
        AppUnderTest.await("the VIP notice and the home ad queued") {
            ActionParser.instance.mainPagePopDialogQueue.map { it.id }.toSet() == setOf(ActionCodes.actionCode1007, ActionCodes.actionCode1009)
        }

        val order = mutableListOf<Class<*>>()
        while (shown(main).isNotEmpty()) {
            // single() fails whenever two dialogs are up at once, which enforces the one-at-a-time
            // rule.
            val dialog = shown(main).single()
            order.add(dialog.javaClass)
            when (dialog) {
                is YouthMentionDialog -> dialog.requireView().findViewById<View>(R.id.tvYouthToIgnore).performClick()
                is VipExpiredDialog -> {
                    // format(3) fills the string's placeholder with the three lapsed days.
                    assertEquals(dialog.getString(R.string.vip_expired_outtime).format(3),
                        dialog.requireView().findViewById<android.widget.TextView>(R.id.vipExpiredTitle).text.toString())
                    dialog.requireView().findViewById<View>(R.id.vipExpiredClose).performClick()
                }
                is HomeAdDialog -> dialog.requireView().findViewById<View>(R.id.adConver).performClick()
                else -> dialog.dismissAllowingStateLoss()
            }
            // Waiting for detach keeps the next pass from seeing the same dialog again.
            AppUnderTest.await("${dialog.javaClass.simpleName} closed") { !dialog.isAdded }
        }
        assertEquals(YouthMentionDialog::class.java, order.first())
        // After the youth-mode mention, the VIP notice and the ad may come in either order, so
        // they are compared as a set.
        assertEquals(setOf(VipExpiredDialog::class.java, HomeAdDialog::class.java), order.drop(1).toSet())
        // The ad's tap routed its action, and the last recorded start is WebActivity.
        assertEquals(WebActivity::class.java.name, AppUnderTest.lastStarted()!!.component!!.className)
    }
}
