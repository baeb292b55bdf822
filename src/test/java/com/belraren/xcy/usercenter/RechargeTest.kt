/*
 * Opens the mine tab's recharge and guard group rows and checks their effects on the stub backend.
 * openMineRow finds a menu row by its title once the menu has filled. The recharge test places
 * three orders: two from the pay button, one per channel, and one from the route-42 pay callback.
 * It then checks that none is paid and the balance is unchanged. The guard test seeds guard
 * relations in both directions, then renews, deletes and sets a badge through two
 * GuardGroupFragment pages. The list helpers measure and lay out RecyclerViews by hand so their
 * rows exist. A last test checks the badge confirmation is not restored after recreation.
 */
package com.belraren.xcy.usercenter

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.home.MainActivity
import com.belraren.xcy.home.view.MineListButtonView
import com.belraren.xcy.member
import com.belraren.xcy.usercenter.beans.PayInfo
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.UserStore

/** U8 recharge and U9 guard group and badge, both rows of the mine tab. */
class RechargeTest : AppTest() {

    /** Opens the mine tab's row titled title. */
    private fun openMineRow(me: UserStore.User, title: String) {
        val main = AppRun.mineTab(me)
        // Waits for more than one row, so the menu rows have been added before one is searched.
        AppUnderTest.await("centre rows") { (main.findViewById<LinearLayout>(R.id.menuList)?.childCount ?: 0) > 1 }
        val rows = main.findViewById<LinearLayout>(R.id.menuList)
        // a tap, not the second of a double tap: the rows share one debounce (500 ms, real time), kept from test to test
        Thread.sleep(600)
        (0 until rows.childCount).map { rows.getChildAt(it) as MineListButtonView }
            .first { it.findViewById<TextView>(R.id.tv_title).text.toString() == title }.findViewById<View>(R.id.itemView).performClick()
    }

    @Test
    fun productsOrderedWithEitherChannelStayUnpaid() {
        val me = backend.member("Payer")
        openMineRow(me, "Recharge")
        val page = AppRun.goTo(RechargeActivity::class.java)
        val products = page.findViewById<GridView>(R.id.layout_pay_channel_list)
        // Five products are expected before any is picked.
        AppUnderTest.await("products") { products.adapter.count == 5 }
        // Laid out by hand so the GridView creates the item views that getChildAt returns.
        products.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        products.layout(0, 0, 1080, 4000)
        assertEquals("1,000", page.findViewById<TextView>(R.id.tv_balance_value).text.toString())
        // Picks the second product, which the asserted orders show as coin_300.
        products.getChildAt(1).findViewById<View>(R.id.rechargeRootView).performClick()
        page.findViewById<View>(R.id.tvPay).performClick()
        // The default channel's order is placed as alipay; no payment completes.
        AppUnderTest.await("alipay order") { backend.pay().ordersOf(me.pfid).size == 1 }
        page.findViewById<View>(R.id.ll_pay_wechat).performClick()
        page.findViewById<View>(R.id.tvPay).performClick()
        // The wechat order is still created even though its client app is missing, as the toast
        // then reports.
        AppUnderTest.await("wechat order") { backend.pay().ordersOf(me.pfid).size == 2 }
        AppUnderTest.await("no WeChat") { ShadowToast.getTextOfLatestToast() == page.getString(com.zaldanex.allclass.lib_thirdparty.R.string.error_wechat_pay_nointall) }

        // The pay callback (route 42) orders again.
        AppLifecycleTracker.routeParser!!.parserRouteAction(page, ActionEntity().also {
            // The callback's PayInfo names coin_980, and the asserted orders show it placed on the
            // alipay channel.
            it.id = ActionCodes.actionCode42
            it.param = PayInfo().apply { channel = 2; productId = "coin_980" }
        })
        AppUnderTest.await("callback order") { backend.pay().ordersOf(me.pfid).size == 3 }
        val orders = backend.pay().ordersOf(me.pfid)
        // Orders come back in placement order: both coin_300 orders, then coin_980.
        assertEquals(listOf("coin_300" to "alipay", "coin_300" to "wechat", "coin_980" to "alipay"), orders.map { it.productId to it.channel })
        assertEquals(listOf(false, false, false), orders.map { it.isPaid })
        // Unpaid orders leave the gold balance and its shown value unchanged.
        assertEquals(1000.0, me.goldBalance(), 0.0)
        assertEquals("1,000", page.findViewById<TextView>(R.id.tv_balance_value).text.toString())
    }

    /**
     * Returns the inner RecyclerView of the fragment's guard_group_list, laid out at 1080×4000 so
     * its view holders exist.
     */
    private fun Fragment.rows(): RecyclerView = requireView().findViewById<PullRecyclerView>(R.id.guard_group_list).view.also {
        it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 1080, 4000)
    }

    /**
     * Throws if the position has no bound view holder.
     */
    private fun RecyclerView.row(pos: Int) = findViewHolderForAdapterPosition(pos)!!.itemView

    @Test
    fun guardGroupsRenewDeleteExpiredAndSetTheBadge() {
        val me = backend.member("Guard star")
        val live = backend.member("Live idol")
        val lapsed = backend.member("Lapsed idol")
        // me guards two members, live and lapsed. The lapsed guard is given -1, the case the long
        // press below deletes as expired.
        backend.guards().addGuard(me.pfid, live.pfid, 30)
        backend.guards().addGuard(me.pfid, lapsed.pfid, -1)
        (1..6).forEach { backend.guards().addGuard(backend.member("Guardian $it").pfid, me.pfid, 30) }
        openMineRow(me, "Guard group")
        val page = AppRun.goTo(GuardGroupActivity::class.java)
        shadowOf(getMainLooper()).idle()
        // The two GuardGroupFragments are destructured in order: joined first, members second.
        val (joined, members) = page.supportFragmentManager.fragments.filterIsInstance<GuardGroupFragment>()
        AppUnderTest.await("both tabs") { joined.rows().adapter!!.itemCount == 2 && members.rows().adapter!!.itemCount == 6 }

        // Auto-renew on for the live guard, through the row's sheet.
        joined.rows().row(0).performClick()
        shadowOf(getMainLooper()).idle()
        // The row's sheet is the only child fragment of joined.
        val sheet = joined.childFragmentManager.fragments.single().requireView().findViewById<RecyclerView>(R.id.action_sheet_list)
        // Laid out so position 0 has a view holder; its first option turns auto-renew on.
        sheet.measure(0, 0); sheet.layout(0, 0, 1080, 1000)
        sheet.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppUnderTest.await("auto-renew shown") { joined.rows().row(0).findViewById<View>(R.id.joined_renew_mode).isShown }

        // The expired guard is deleted on a long press.
        joined.rows().row(1).performLongClick()
        shadowOf(getMainLooper()).idle()
        // The last child fragment is the delete confirmation opened by the long press.
        joined.childFragmentManager.fragments.last().requireView().findViewById<View>(R.id.alert_dialog_confirm).performClick()
        // Only the live guard remains.
        AppUnderTest.await("expired gone") { joined.rows().adapter!!.itemCount == 1 }

        members.requireView().findViewById<View>(R.id.guard_badge_setup).performClick()
        // The badge screen is launched from the intent the members page started.
        val badge = AppUnderTest.launch(GuardBadgeActivity::class.java, AppRun.nextScreen())
        badge.findViewById<EditText>(R.id.guard_badge_title_edit).setText("Stars")
        badge.findViewById<View>(R.id.guard_badge_style_03).performClick()
        badge.findViewById<View>(R.id.guard_badge_setup_save).performClick()
        shadowOf(getMainLooper()).idle()
        // Saving asks for confirmation in a GuardBadgeConfirmDialog before anything is stored.
        badge.supportFragmentManager.fragments.single { it is GuardBadgeConfirmDialog }.requireView()
            .findViewById<View>(R.id.badge_dialog_confirm).performClick()
        AppUnderTest.await("badge saved") { badge.isFinishing }
        // A confirmed save finishes the screen with RESULT_OK.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(badge).resultCode)
        // Set once: the members tab of a new visit says so.
        val groups = AppUnderTest.launch(GuardGroupActivity::class.java)
        // Index 1 is the members page.
        val again = groups.supportFragmentManager.fragments.filterIsInstance<GuardGroupFragment>()[1]
        AppUnderTest.await("members again") { again.rows().adapter!!.itemCount == 6 }
        again.requireView().findViewById<View>(R.id.guard_badge_setup).performClick()
        // A second badge setup is refused with the already-set toast.
        assertEquals(page.getString(R.string.guard_badge_setup_already), ShadowToast.getTextOfLatestToast())
        // Rotated, each page keeps its own list.
        val (joinedAgain, membersAgain) = AppUnderTest.recreate(groups).supportFragmentManager.fragments.filterIsInstance<GuardGroupFragment>()
        // After recreation, joined still shows 1 after the deletion and members shows 6.
        AppUnderTest.await("both lists after rotation") { joinedAgain.rows().adapter?.itemCount == 1 && membersAgain.rows().adapter?.itemCount == 6 }
    }

    /** U9: a rotation while the badge confirmation is open closes it; the badge screen stays. */
    @Test
    fun badgeConfirmationOpenOnARotatedScreenCloses() {
        AppUnderTest.login(backend.member("Rotated guard"))
        val badge = AppUnderTest.launch(GuardBadgeActivity::class.java)
        badge.findViewById<EditText>(R.id.guard_badge_title_edit).setText("Stars")
        badge.findViewById<View>(R.id.guard_badge_setup_save).performClick()
        shadowOf(getMainLooper()).idle()
        // Saving opens exactly one confirmation dialog.
        assertEquals(1, badge.supportFragmentManager.fragments.count { it is GuardBadgeConfirmDialog })
        val again = AppUnderTest.recreate(badge)
        shadowOf(getMainLooper()).idle()
        // The recreated instance restores no confirmation dialog.
        assertEquals(0, again.supportFragmentManager.fragments.count { it is GuardBadgeConfirmDialog })
    }
}
