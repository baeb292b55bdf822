package com.zaldanex.allclass.lib_voice_ui

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.belraren.xcy.home.MainActivity
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_voice_ui.home.HomeAdDialog
import com.zaldanex.allclass.lib_voice_ui.home.SearchActivity
import com.zaldanex.allclass.lib_voice_ui.task.VipExpiredDialog
import com.zaldanex.allclass.lib_voice_ui.youth.YouthMentionDialog
import org.junit.Assert.assertEquals
import org.junit.Test

class MainPagePopupsTest : AppTest() {
    private fun shown(activity: FragmentActivity): List<DialogFragment> =
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().filter { it.isAdded }

    /**
     * The main page's pop-ups come one at a time: the VIP notice (1007) and the home ad (1009)
     * routed while the day's youth-mode mention is up wait in the queue and show in turn; the
     * ad's tap routes its action.
     */
    @Test
    fun popUpsQueueVipNoticeThenHomeAd() {
        AppUnderTest.login(backend.users().createUser("member"))
        val main = AppUnderTest.launch(MainActivity::class.java, Screens.route(Screens.host(), ActionCodes.actionCode9))
        val parser = AppLifecycleTracker.routeParser!!
        parser.parserRouteAction(main, ActionEntity(ActionCodes.actionCode1007, mapOf("status" to 1, "day" to 3)))
        parser.parserRouteAction(main, ActionEntity(ActionCodes.actionCode1009, mapOf(
            "banner" to mapOf("id" to 7, "cover" to backend.httpUrl() + "/files/res/cell_bg_1.png", "height_ratio" to 1.5),
            "action" to mapOf("id" to ActionCodes.actionCode8))))
        AppUnderTest.await("the first pop-up") { shown(main).isNotEmpty() }

        val order = mutableListOf<Class<*>>()
        while (shown(main).isNotEmpty()) {
            val dialog = shown(main).single()
            order.add(dialog.javaClass)
            when (dialog) {
                is YouthMentionDialog -> dialog.requireView().findViewById<View>(R.id.tvYouthToIgnore).performClick()
                is VipExpiredDialog -> {
                    assertEquals(dialog.getString(R.string.vip_will_expired).format(3),
                        dialog.requireView().findViewById<android.widget.TextView>(R.id.vipExpiredTitle).text.toString())
                    dialog.requireView().findViewById<View>(R.id.vipExpiredClose).performClick()
                }
                is HomeAdDialog -> dialog.requireView().findViewById<View>(R.id.adConver).performClick()
                else -> dialog.dismissAllowingStateLoss()
            }
            AppUnderTest.await("${dialog.javaClass.simpleName} closed") { !dialog.isAdded }
        }
        assertEquals(listOf(YouthMentionDialog::class.java, VipExpiredDialog::class.java, HomeAdDialog::class.java), order)
        assertEquals(SearchActivity::class.java.name, AppUnderTest.lastStarted()!!.component!!.className)
    }
}
